/*
 * Runs a six-seat card game in one activity, with the user at seat 5 and computer logic at the
 * other five seats. Each game deals the cards, runs a pre-bidding and a bidding phase, lets the
 * dealer bury six cards and call two friend cards, then plays turns until the hands are empty and
 * shows a summary. All game state lives in static fields of SJ13Table and its piles; this activity
 * changes that state and refreshes views through the PileAdapter instances and through
 * VariableChangeListener objects that it calls directly. The bidding and playing phases post
 * self-reposting Runnables on dispHandler, which call dispTimer_Tick; once a countdown runs out,
 * playTimer_Tick moves the computer seats on. The buttons feed the same flow through BidByUser,
 * skipBidByUser, buryByUser and dispenseByUser, and activity preferences keep levels, rounds,
 * avatars, the dealer and the game count between games.
 */
package com.cyvelix.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cyvelix.friends.Cards.FrenchDeck;
import com.cyvelix.friends.Cards.FrenchDeckCard;
import com.cyvelix.friends.Cards.Rank;
import com.cyvelix.friends.Cards.SuitColor;
import com.cyvelix.friends.Cards.Suite;
import com.cyvelix.friends.SJ13.SJ13Pile;
import com.cyvelix.friends.SJ13.SJ13Player;
import com.cyvelix.friends.SJ13.SJ13PlayerStatus;
import com.cyvelix.friends.SJ13.SJ13Table;
import com.cyvelix.friends.SJ13.SJ13TableState;
import com.cyvelix.friends.util.PileAdapter;
import com.cyvelix.friends.util.VariableChangeListener;
import com.wandoujia.ads.sdk.widget.AdBanner;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MainPlay extends Activity {

	private static final String ADS_APP_ID = "YOUR_ADS_APP_ID";
	private static final String ADS_SECRET_KEY = "YOUR_ADS_SECRET_KEY";
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private static final String TAG_BANNER = "YOUR_BANNER_TAG";

	public static SJ13Pile _handPile;
	/**
	 * Table instance created in InitGame; only renewDeck and dealTo are called on it, while every
	 * other access goes through the static members of SJ13Table.
	 */
	public static SJ13Table _table;

	private AdBanner adBanner;
	private View adBannerView;
	private AdView adView;

	/**
	 * Tells processNextBid and invokeNextBid whether to hand the bid to the next seat; it is
	 * cleared when a bidding phase completes, when the user has nothing to bid or a user bid is
	 * rejected, and while the user must bury.
	 */
	boolean isBidContinue = true;

	/**
	 * Set by InitGame after the first NewGame; until then the replace, waste and hand adapters
	 * inflate item views without a card image.
	 */
	public boolean started = false;

	/**
	 * Static handle to this activity, used as the context for the settings dialog, the summary
	 * popup and the call-friend popup.
	 */
	public static Activity ROOT_ACTIVITY;

	Timer playTimer;
	PlayTimerTask playTask;
	SharedPreferences preferences;

	/**
	 * Start time of the current countdown; every new bid turn, play turn or user action resets it,
	 * and dispTimer_Tick and countdownTriggered measure elapsed time from it.
	 */
	static Date dtCounterStart = new Date();

	public static String PACKAGE_NAME;

	/**
	 * Touch-down position and tap flag, shared by every card touch listener in the hand and
	 * friend-pick adapters; a move beyond SCROLL_THRESHOLD pixels on either axis turns a tap into
	 * a drag.
	 */
	private float mDownX;
	private float mDownY;
	private boolean isOnClick;
	private final float SCROLL_THRESHOLD = 10f;

	/**
	 * Counts display ticks; postBiddingTasks resets it to zero when play begins.
	 */
	private int dispTickCount = 0;
	/**
	 * Reset to 0 by displayWasteCards; dispenseByUser redraws all waste piles up front only while
	 * it is non-zero.
	 */
	static int _displayMode = 0;
	/**
	 * Set to -1 when the user starts a play and when a turn ends; the waste piles are rebuilt for
	 * the current round only while this value is positive.
	 */
	private int _displayround = 0;
	/**
	 * Opponent points at the end of the previous turn, so postTurnTasks can tell when a total
	 * first reaches 160 or moves into a new 80-point band at 240 or more.
	 */
	int prevTotalPoints = 0;

	/**
	 * Seconds countdownTriggered waits before the computer acts: USER_PLAY_TIME on the user's
	 * turn, 2 for computer plays, 0 for an immediate computer bid, and -1 to switch the trigger
	 * off.
	 */
	int countdownPlay = 0;
	/**
	 * Starting value of the on-screen clock; dispTimer_Tick counts down from it, and at
	 * CLOCK_WARN_TIME or below it pulses the clock frame.
	 */
	final int CLOCK_PLAY_TIME = 30;
	final int USER_PLAY_TIME = 30;
	final int CLOCK_WARN_TIME = 10;
	final int _debugMode = 0;
	/**
	 * Set by claimCards after it preselects the claimed replace cards in the user's hand.
	 */
	boolean isSystemSelectedCards = true;

	/**
	 * Arrays indexed by seat 0-5 and bound in onCreate, except ranks and levels, which are bound
	 * from the summary popup and indexed by ranking position.
	 */
	TextView[] points = new TextView[6];
	ImageView[] statuses = new ImageView[6];
	ImageView[] avatars = new ImageView[6];
	ImageView[] ranks = new ImageView[6];
	TextView[] levels = new TextView[6];

	TextView opponentPoints = null;
	TextView friendInfo = null;
	TextView gameInfo = null;
	TextView infoNotice = null;
	TextView alertNotice = null;
	TextView playerNotice = null;
	FrameLayout friendInfoFrame = null;
	FrameLayout replaceFrame = null;
	FrameLayout gameInfoFrame = null;
	FrameLayout opponentPointsFrame = null;
	FrameLayout winpointerFrame = null;
	FrameLayout[] avatarframe = new FrameLayout[6];
	ImageView friend1 = null;
	ImageView friend2 = null;
	ImageView winpointer = null;
	HorizontalListView replacePile = null;
	HorizontalListView handpile = null;
	/**
	 * Friend slot (0 or 1) that the next picked card fills; a tap on a card in the pick list
	 * toggles it, and a tap on a slot sets it directly.
	 */
	int fpickCounter = 0;

	/**
	 * Choices made in the call-friend popup; setFriendCards copies them into SJ13Table.FriendCards
	 * once both cards and both sequence spinners are set.
	 */
	private FrenchDeckCard friend1card;
	private FrenchDeckCard friend2card;
	private int friend1seq;
	private int friend2seq;

	private PopupWindow popupSummary;
	private TextView gameResult;
	private TextView gameResultText;

	/**
	 * playHandler is never posted to here; dispHandler carries the repeating game ticker and
	 * pickHandler the delayed slot highlights of the call-friend popup.
	 */
	private Handler playHandler = new Handler();
	private Handler dispHandler = new Handler();
	Handler pickHandler = new Handler();
	private PopupWindow popupCallFriend;

	/**
	 * Adapter for the card list in the call-friend popup; it draws the cards of the pile named by
	 * the list's tag, and a tap on a card copies it into the active friend slot.
	 */
	private PileAdapter fpickAdapter = new PileAdapter() {

		private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};

		public int getCount() {
			return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			ImageView cardview;
			LayoutInflater vi = LayoutInflater.from(parent.getContext());
			v = vi.inflate(R.layout.viewitem, null);

			cardview = (ImageView) v.findViewById(R.id.image);

			// All digits in the parent's tag are joined into the pile id, so a tag ending in 11
			// with no other digits gives pile 11, while a tag like "A1B2" would give 12.
			int pileId = Integer.parseInt(parent.getTag().toString().replaceAll("[^0-9]", ""));
			final SJ13Pile pile = SJ13Table.GetPileById(pileId);

			String str = pile.Cards.get(position).toName();
			int i;
			// Face-down cards show the card-back drawable; face-up cards use the drawable whose
			// resource name is the card's toName().
			if (pile.Cards.get(position).Reversed) {
				i = R.drawable.cb1fv;
			} else {
				i = getResources().getIdentifier(str, "drawable", getPackageName());
			}
			Drawable res = getResources().getDrawable(i);
			cardview.setImageDrawable(res);
			cardview.invalidate();

			FrenchDeckCard card = pile.Cards.get(position);
			// Duration 0 applies the unselected pose at once, so a recycled row does not show a
			// lowered card sliding into place.
			if (!card.selected) {
				animateCard(cardview, 4, 0);
			}

			cardview.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					final int action = event.getAction();

					// Masking off the pointer-index bits lets multi-touch variants of down and up
					// match these cases.
					switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN: {
						// Remember where we started (for dragging)
						mDownX = event.getX();
						mDownY = event.getY();
						isOnClick = true;
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						// Any drift over 10 pixels on either axis since touch-down marks the
						// gesture as a scroll, so releasing it will not pick a card.
						if (isOnClick && (Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD)) {
							isOnClick = false;
						}
						break;
					}
					// A cancelled gesture is handled like a release, so a touch cancelled without
					// movement still counts as a tap.
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP: {
						if (isOnClick) {
							// Handle click here
							FrenchDeckCard card = pile.Cards.get(position);
							int resID = getResources().getIdentifier(card.toName(), "drawable", getPackageName());

							// Passing -1 keeps the duration defined in the animation resource.
							animateCard((ImageView) v, 5, -1);

							// An even counter fills slot 1 and an odd one fills slot 2; for
							// example counter 0 puts the card in slot 1, and the counter then
							// becomes 1 so the next tap fills slot 2.
							if (fpickCounter % 2 == 0) {
								friend1.setImageDrawable(getResources().getDrawable(resID));
								friend1card = card;
								friend1.invalidate();
							} else {
								friend2.setImageDrawable(getResources().getDrawable(resID));
								friend2card = card;
								friend2.invalidate();
							}
							animateHightlightCard(fpickCounter, 2);
							// After the just-filled slot pulses (type 2), the counter flips, and
							// one second later the other slot gets the static highlight to show it
							// is now the target.
							fpickCounter = (fpickCounter + 1) % 2;

							// highlight the next friend slot afterwards
							pickHandler.postDelayed(new Runnable() {
								public void run() {
									animateHightlightCard(fpickCounter, 9);
								}
							}, 1000); // 1 second

						}
						break;
					}
					}

					// Every touch event is consumed, so the card view handles the whole gesture
					// itself.
					return true;
				}

			});

			return v;
		}
	};

	/**
	 * Adapter for the replace pile; it draws each card face up or as a card back by its Reversed
	 * flag.
	 */
	private PileAdapter replaceAdapter = new PileAdapter() {

		private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainPlay.this);
				builder.show();
			}
		};

		public int getCount() {
			return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			ImageView cardview;
			LayoutInflater vi = LayoutInflater.from(parent.getContext());
			v = vi.inflate(R.layout.viewitem, null);

			cardview = (ImageView) v.findViewById(R.id.image);

			int pileId = Integer.parseInt(parent.getTag().toString().replaceAll("[^0-9]", ""));
			if (MainPlay.this.started == true) {
				String str;
				SJ13Pile pile = SJ13Table.GetPileById(pileId);
				int index = position;
				str = pile.Cards.get(index).toName();
				int i;
				if (pile.Cards.get(index).Reversed) {
					i = R.drawable.cb1fv;
				} else {
					i = getResources().getIdentifier(str, "drawable", getPackageName());
				}
				Drawable res = getResources().getDrawable(i);
				cardview.setImageDrawable(res);
				cardview.invalidate();
			}

			return v;
		}
	};

	/**
	 * One adapter shared by all six waste-pile lists; each list's tag picks the pile to draw.
	 */
	private PileAdapter wasteAdapter = new PileAdapter() {

		private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainPlay.this);
				builder.show();
			}
		};

		public int getCount() {
			return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			ImageView cardview;
			LayoutInflater vi = LayoutInflater.from(parent.getContext());
			v = vi.inflate(R.layout.viewitem, null);

			cardview = (ImageView) v.findViewById(R.id.image);

			int pileId = Integer.parseInt(parent.getTag().toString().replaceAll("[^0-9]", ""));
			if (MainPlay.this.started == true) {
				String str;
				SJ13Pile pile = SJ13Table.GetPileById(pileId);
				int index = position;
				// the left-side piles are shown in reverse order
				if (pileId < 3) {
					// Piles 0-2 are indexed from the end, so with 4 cards position 0 shows index 3
					// and position 3 shows index 0.
					index = pile.size() - 1 - position;
				}
				str = pile.Cards.get(index).toName();
				int i;
				if (pile.Cards.get(index).Reversed) {
					i = R.drawable.cb1fv;
				} else {
					i = getResources().getIdentifier(str, "drawable", getPackageName());
				}
				Drawable res = getResources().getDrawable(i);
				cardview.setImageDrawable(res);
				cardview.invalidate();
			}

			return v;
		}
	};

	/**
	 * Adapter for the hand lists; only pile 6, the user's hand, gets selection poses and a touch
	 * listener.
	 */
	private PileAdapter handAdapter = new PileAdapter() {

		private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainPlay.this);
				builder.show();
			}
		};

		public int getCount() {
			return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			ImageView cardview;
			LayoutInflater vi = LayoutInflater.from(parent.getContext());
			v = vi.inflate(R.layout.viewitem, null);

			cardview = (ImageView) v.findViewById(R.id.image);

			int pileId = Integer.parseInt(parent.getTag().toString().replaceAll("[^0-9]", ""));
			if (MainPlay.this.started == true) {
				String str;
				final SJ13Pile pile = SJ13Table.GetPileById(pileId);

				str = pile.Cards.get(position).toName();
				int i;
				if (pile.Cards.get(position).Reversed) {
					i = R.drawable.cb1fv;
				} else {
					i = getResources().getIdentifier(str, "drawable", getPackageName());
				}
				Drawable res = getResources().getDrawable(i);
				cardview.setImageDrawable(res);
				cardview.setVisibility(View.VISIBLE);
				cardview.invalidate();

				// the user's hand pile
				if (pileId == 6) {
					// Selected cards are drawn raised (type 3) and others lowered (type 4), both
					// with duration 0, so a card's selection pose survives every redraw.
					FrenchDeckCard card = pile.Cards.get(position);
					if (!card.selected) {
						animateCard(cardview, 4, 0);
					} else {
						animateCard(cardview, 3, 0);
					}

					cardview.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							final int action = event.getAction();

							switch (action & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN: {
								// Remember where we started (for dragging)
								mDownX = event.getX();
								mDownY = event.getY();
								isOnClick = true;
								break;
							}
							case MotionEvent.ACTION_MOVE: {
								if (isOnClick && (Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD)) {
									isOnClick = false;
								}
								break;
							}
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP: {
								if (isOnClick) {
									// Handle click here
									int selectposition = Math.min(position, pile.size());

									FrenchDeckCard card = pile.Cards.get(selectposition);
									// A tap flips the card's selected flag and animates it up
									// (type 1) or down (type 2) at the resource's duration;
									// updateButtonLayout then relabels the buttons for the new
									// selection count.
									if (!card.selected) {
										card.selected = true;
										animateCard((ImageView) v, 1, -1);
									} else {
										card.selected = false;
										animateCard((ImageView) v, 2, -1);
									}
									updateButtonLayout();
								}
								break;
							}
							}

							return true;
						}

					});

				}
			}
			return v;
		}
	};

	/**
	 * Seconds shown on the clock; dispTimer_Tick recomputes it from dtCounterStart on each tick.
	 */
	int countdownClock = CLOCK_PLAY_TIME;

	/**
	 * Writes the given number into the counter view; the other listeners below ignore their
	 * argument, which is why callers pass SJ13Table._opponentPoints to them.
	 */
	private VariableChangeListener<Integer> counterChangeListener = new VariableChangeListener<Integer>() {
		@Override
		public void onVariableChanged(Integer variableThatHasChanged) {
			TextView counter = (TextView) findViewById(R.id.counter);
			counter.setText(Integer.toString(variableThatHasChanged.intValue()));
		}
	};

	/**
	 * Shows the friend-card progress while playing and the game and deck count banner in every
	 * other state.
	 */
	private VariableChangeListener<Integer> friendInfoChangeListener = new VariableChangeListener<Integer>() {
		@Override
		public void onVariableChanged(Integer variableThatHasChanged) {
			if (SJ13Table.tableState == SJ13TableState.Playing) {
				friendInfo.setText(getFriendInfo(), TextView.BufferType.SPANNABLE);
			} else {
				friendInfo.setText(getGameCount(), TextView.BufferType.SPANNABLE);
			}
		}
	};

	/**
	 * Shows the winning bid during Calling and Playing, which requires SJ13Table.BidCards to hold
	 * at least one entry, and clears the text in other states.
	 */
	private VariableChangeListener<Integer> gameInfoChangeListener = new VariableChangeListener<Integer>() {
		@Override
		public void onVariableChanged(Integer variableThatHasChanged) {
			if (SJ13Table.tableState == SJ13TableState.Playing || SJ13Table.tableState == SJ13TableState.Calling) {
				gameInfo.setText(getGameInfo(), TextView.BufferType.SPANNABLE);
			} else {
				gameInfo.setText("", TextView.BufferType.SPANNABLE);
			}
		}
	};

	private VariableChangeListener<Integer> pointsChangeListener = new VariableChangeListener<Integer>() {
		@Override
		public void onVariableChanged(Integer variableThatHasChanged) {
			int i;
			// seats 0-2: points before the bid status
			for (i = 0; i < 3; i++) {
				// Seats 0-2 show points then bid status; for example 25 points with a status code
				// gives "25" plus the pt suffix, then "/" and the code, and 0 points drops both
				// the number and the slash.
				SJ13Player player = SJ13Table.Players.get(i);
				String bidStatus = player.getBidStatusCode();
				String s = Integer.toString(player.Points) + getResources().getString(R.string.pt);
				if (player.Points == 0) {
					s = "";
				}
				// The slash appears only when there are both points and a status code.
				String separator = (player.Points != 0 & bidStatus.length() > 0) ? "/" : "";
				points[i].setText(s + separator + bidStatus);
			}
			// seats 3-5: bid status before the points
			for (i = 3; i < 6; i++) {
				// Seats 3-5 use the mirrored order, status then slash then points.
				SJ13Player player = SJ13Table.Players.get(i);
				String bidStatus = player.getBidStatusCode();
				String s = Integer.toString(player.Points) + getResources().getString(R.string.pt);
				String separator = (player.Points != 0 & bidStatus.length() > 0) ? "/" : "";
				if (player.Points == 0) {
					s = "";
				}
				points[i].setText(bidStatus + separator + s);
			}
			// The opponent total is shown only while playing; other states show "---".
			opponentPoints.setText(SJ13Table.tableState == SJ13TableState.Playing ? Integer.toString(SJ13Table.getOpponentPoints()) + getResources().getString(R.string.pt) : "---");
		}
	};

	/**
	 * Sets each seat's status icon; a status outside these four leaves the old icon.
	 */
	private VariableChangeListener<Integer> statusesChangeListener = new VariableChangeListener<Integer>() {
		@Override
		public void onVariableChanged(Integer variableThatHasChanged) {
			for (int i = 0; i < 6; i++) {
				if (SJ13Table.Players.get(i).Status == SJ13PlayerStatus.Dealer) {
					statuses[i].setImageDrawable(getResources().getDrawable(R.drawable.dealer));
				} else if (SJ13Table.Players.get(i).Status == SJ13PlayerStatus.Friend) {
					statuses[i].setImageDrawable(getResources().getDrawable(R.drawable.friend));
				} else if (SJ13Table.Players.get(i).Status == SJ13PlayerStatus.Opponent) {
					statuses[i].setImageDrawable(getResources().getDrawable(R.drawable.opponent));
				} else if (SJ13Table.Players.get(i).Status == SJ13PlayerStatus.Unknown) {
					statuses[i].setImageDrawable(getResources().getDrawable(R.drawable.unknown));
				}
			}
		}
	};

	private VariableChangeListener<Integer> avatarsChangeListener = new VariableChangeListener<Integer>() {
		@Override
		public void onVariableChanged(Integer variableThatHasChanged) {
			for (int i = 0; i < 6; i++) {
				// Each avatar is stored as Base64 PNG text in avatarSource and decoded back into a
				// bitmap for the seat's image view.
				byte[] bytes = Base64.decode(SJ13Table.Players.get(i).avatarSource, Base64.DEFAULT);
				avatars[i].setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
			}
		}
	};

	/**
	 * Activity setup: binds every view, starts the first game through InitGame and then wires the
	 * buttons, so the button handlers can rely on a dealt table.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// a second launcher start on top of the running task just closes itself
		if (!isTaskRoot() && getIntent().hasCategory("android.intent.category.LAUNCHER") && getIntent().getAction() != null
				&& getIntent().getAction().equals("android.intent.action.MAIN")) {
			// Returning before super.onCreate also skips the view setup, which is not needed
			// because the activity is finishing.
			finish();
			return;
		}

		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(8);
		setContentView(R.layout.listviewdemo);

		PACKAGE_NAME = getApplicationContext().getPackageName();
		ROOT_ACTIVITY = this;

		adView = new AdView(this);
		AdSize size = AdSize.SMART_BANNER;

		// pick the banner size by the screen diagonal in inches
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// density times 160 gives pixels per inch; for example 1080x1920 at density 3.0 is 480 per
		// inch, 2.25 by 4.0 inches, a diagonal of about 4.6 inches, so BANNER is used.
		double density = dm.density * 160f;
		double x = Math.pow(dm.widthPixels / density, 2);
		double y = Math.pow(dm.heightPixels / density, 2);
		double screenInches = Math.sqrt(x + y);
		AdSize adSize;
		// Screens over 8 inches get LEADERBOARD and those over 6 inches FULL_BANNER.
		if (screenInches > 8.0) {
			adSize = AdSize.LEADERBOARD;
		} else if (screenInches > 6.0) {
			adSize = AdSize.FULL_BANNER;
		} else {
			adSize = AdSize.BANNER;
		}
		adView.setAdSize(adSize);
		adView.setAdUnitId(AD_UNIT_ID);

		LinearLayout layout = (LinearLayout) findViewById(R.id.adPane);
		layout.addView(adView);

		md5(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// These preferences belong to this activity and hold the levels, rounds, avatars, dealer
		// and game count.
		preferences = getPreferences(MODE_PRIVATE);

		// The hand list's widthPct is scaled by 0.625 here, and selectUserCards applies the same
		// 0.625 factor when it works out scroll offsets.
		handpile = (HorizontalListView) findViewById(R.id.HandPile6);
		handpile.widthPct *= 0.625;
		handpile.setAdapter(handAdapter);
		handpile.setClipChildren(false);
		handpile.setClipToPadding(false);

		friendInfoFrame = (FrameLayout) findViewById(R.id.friendInfoFrame);
		friendInfoFrame.bringToFront();

		// Seats 0-2 use right-aligned lists and seats 3-5 left-aligned ones; all six share
		// wasteAdapter, which picks the pile by tag.
		RightHorizontalListView wastepile0 = (RightHorizontalListView) findViewById(R.id.WastePile0);
		wastepile0.widthPct = 0.35;
		wastepile0.setAdapter(wasteAdapter);
		RightHorizontalListView wastepile1 = (RightHorizontalListView) findViewById(R.id.WastePile1);
		wastepile1.widthPct = 0.35;
		wastepile1.setAdapter(wasteAdapter);
		RightHorizontalListView wastepile2 = (RightHorizontalListView) findViewById(R.id.WastePile2);
		wastepile2.widthPct = 0.35;
		wastepile2.setAdapter(wasteAdapter);
		HorizontalListView wastepile3 = (HorizontalListView) findViewById(R.id.WastePile3);
		wastepile3.widthPct = 0.35;
		wastepile3.setAdapter(wasteAdapter);
		HorizontalListView wastepile4 = (HorizontalListView) findViewById(R.id.WastePile4);
		wastepile4.widthPct = 0.35;
		wastepile4.setAdapter(wasteAdapter);
		HorizontalListView wastepile5 = (HorizontalListView) findViewById(R.id.WastePile5);
		wastepile5.widthPct = 0.35;
		wastepile5.setAdapter(wasteAdapter);

		replacePile = (HorizontalListView) findViewById(R.id.ReplacePile12);
		replacePile.widthPct = 0.35;
		replacePile.setAdapter(replaceAdapter);
		replaceFrame = (FrameLayout) findViewById(R.id.replaceFrame);

		// Each view array is filled by seat so the change listeners can index them with the same
		// seat numbers as SJ13Table.Players.
		points[0] = (TextView) findViewById(R.id.points0);
		points[1] = (TextView) findViewById(R.id.points1);
		points[2] = (TextView) findViewById(R.id.points2);
		points[3] = (TextView) findViewById(R.id.points3);
		points[4] = (TextView) findViewById(R.id.points4);
		points[5] = (TextView) findViewById(R.id.points5);

		statuses[0] = (ImageView) findViewById(R.id.playstatus0);
		statuses[1] = (ImageView) findViewById(R.id.playstatus1);
		statuses[2] = (ImageView) findViewById(R.id.playstatus2);
		statuses[3] = (ImageView) findViewById(R.id.playstatus3);
		statuses[4] = (ImageView) findViewById(R.id.playstatus4);
		statuses[5] = (ImageView) findViewById(R.id.playstatus5);
		statuses[0].bringToFront();
		statuses[1].bringToFront();
		statuses[2].bringToFront();
		statuses[3].bringToFront();
		statuses[4].bringToFront();
		statuses[5].bringToFront();

		avatarframe[0] = (FrameLayout) findViewById(R.id.avatarframe0);
		avatarframe[1] = (FrameLayout) findViewById(R.id.avatarframe1);
		avatarframe[2] = (FrameLayout) findViewById(R.id.avatarframe2);
		avatarframe[3] = (FrameLayout) findViewById(R.id.avatarframe3);
		avatarframe[4] = (FrameLayout) findViewById(R.id.avatarframe4);
		avatarframe[5] = (FrameLayout) findViewById(R.id.avatarframe5);

		avatars[0] = (ImageView) findViewById(R.id.avatar0);
		avatars[1] = (ImageView) findViewById(R.id.avatar1);
		avatars[2] = (ImageView) findViewById(R.id.avatar2);
		avatars[3] = (ImageView) findViewById(R.id.avatar3);
		avatars[4] = (ImageView) findViewById(R.id.avatar4);
		avatars[5] = (ImageView) findViewById(R.id.avatar5);

		opponentPoints = (TextView) findViewById(R.id.opponentPoints);
		opponentPointsFrame = (FrameLayout) findViewById(R.id.opponentPointsFrame);
		friendInfo = (TextView) findViewById(R.id.friendInfo);
		alertNotice = (TextView) findViewById(R.id.alertNotice);
		playerNotice = (TextView) findViewById(R.id.playerNotice);
		friendInfoFrame = (FrameLayout) findViewById(R.id.friendInfoFrame);
		infoNotice = (TextView) findViewById(R.id.infoNotice);
		gameInfo = (TextView) findViewById(R.id.gameInfo);
		gameInfoFrame = (FrameLayout) findViewById(R.id.gameInfoFrame);
		winpointer = (ImageView) findViewById(R.id.winpointer);
		winpointerFrame = (FrameLayout) findViewById(R.id.winpointerframe);

		// InitGame has to run after all views are bound, because NewGame reads the avatar
		// drawables and writes to the info views.
		InitGame();

		Button btnBid = (Button) findViewById(R.id.btnBid);
		btnBid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BidByUser();
			}
		});

		Button btnSkip = (Button) findViewById(R.id.btnSkip);
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnSkip_Click();
			}
		});

		// On the first game, New also clears the dealer and resets every player's round, level and
		// status, so pre-bidding picks a new dealer; in later games levels and the dealer carry
		// over.
		ImageButton btnNew = (ImageButton) findViewById(R.id.btnNew);
		btnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SJ13Table.gameCount == 1) {
					if (SJ13Table.dealerPlayer >= 0) {
						SJ13Table.Players.get(SJ13Table.dealerPlayer).Status = SJ13PlayerStatus.Unknown;
					}
					SJ13Table.dealerPlayer = -1;
					for (SJ13Player p : SJ13Table.Players) {
						p.Round = 1;
						p.Level = 2;
						p.Status = SJ13PlayerStatus.Unknown;
					}
					statusesChangeListener.onVariableChanged(SJ13Table._opponentPoints);
				}
				NewGame();
			}
		});

		ImageButton btnSettings = (ImageButton) findViewById(R.id.btnSettings);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings dialog's confirm action resets the whole match: game count, dealer,
				// seat order, levels, rounds and the trump card back to a Two.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ROOT_ACTIVITY);
				alertDialogBuilder.setTitle(R.string.settings);
				alertDialogBuilder.setMessage(R.string.resetgame).setCancelable(true)
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// reset all players and start over
								SJ13Table.gameCount = 1;
								if (SJ13Table.dealerPlayer >= 0) {
									SJ13Table.Players.get(SJ13Table.dealerPlayer).Status = SJ13PlayerStatus.Unknown;
								}
								SJ13Table.dealerPlayer = -1;
								SJ13Table.makeRandomSeats();
								for (SJ13Player p : SJ13Table.Players) {
									p.Round = 1;
									p.Level = 2;
								}
								// Trump card and rank return to Two with an unknown suit, the
								// starting state of a match.
								FrenchDeckCard.currentCard = new FrenchDeckCard(Rank.Two, Suite.Unknown);
								FrenchDeckCard.currentRank = Rank.Two;
								avatarsChangeListener.onVariableChanged(SJ13Table._opponentPoints);
								statusesChangeListener.onVariableChanged(SJ13Table._opponentPoints);
								// Saving before NewGame matters, because with gameCount at 1
								// NewGame reads the settings back and would otherwise restore the
								// old levels and dealer.
								writeSettings();
								NewGame();
							}
						}).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});

		Button btnDispense = (Button) findViewById(R.id.btnDispense);
		btnDispense.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnDispense_Click();
			}
		});

		Button btnSelect = (Button) findViewById(R.id.btnSelect);
		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnSelect_Click();
			}
		});

		final Button btnBury = (Button) findViewById(R.id.btnBury);
		btnBury.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnBury_Click();
			}
		});

		// Sorting also reveals the bury button, which updateButtonLayout keeps hidden while the
		// hand is unsorted.
		Button btnSort = (Button) findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnSort_Click();
				btnBury.setVisibility(View.VISIBLE);
			}
		});

		Button btnCallFriend = (Button) findViewById(R.id.btnCallFriend);
		btnCallFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCallFriend(ROOT_ACTIVITY);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// the game ticker reposts itself, so it is stopped with the table
		dispHandler.removeCallbacksAndMessages(null);
		// Only the game ticker is removed; delayed Runnables posted on views and on pickHandler
		// are left as they are.
		super.onDestroy();
	}

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes of the string, two hex digits per byte.
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Masking with 0xff makes the byte unsigned, so -1 becomes 255 and prints "ff"; values
			// under 16 get a leading zero, so 10 prints "0a".
			int i = b & 0xff;
			if (i < 0x10) {
				hex.append('0');
			}
			hex.append(Integer.toHexString(i));
		}
		return hex.toString();
	}

	/**
	 * Creates the table, marks the first game and deals it; started is set only after that first
	 * deal.
	 */
	private void InitGame() {
		_table = new SJ13Table();
		SJ13Table.gameCount = 1;
		NewGame();

		started = true;

	}

	/**
	 * Starts one game: it clears per-game player state and every pile, deals, reloads saved
	 * settings on the first game, refreshes the displays and hands control to pre-bidding through
	 * dispenseByUser.
	 */
	private void NewGame() {

		SJ13Table.gameCompleted = false;
		resetWastePiles();
		for (SJ13Player item : SJ13Table.Players) {
			item.isReplaced = false;
			item.Points = 0;
			item.PenaltyPoints = 0;
			// the dealer keeps the status after the first game
			if (item.Seat != SJ13Table.dealerPlayer || SJ13Table.gameCount == 1) {
				// After the first game the dealer keeps the Dealer status into the new game.
				item.Status = SJ13PlayerStatus.Unknown;
			}
			item.resetPlayerSuiteCounts();
			item.PlayerStrategies.clear();
		}
		// Hands, play piles and waste piles are emptied before the deck is renewed, so no card
		// objects from the last game stay on the table.
		for (SJ13Pile item : SJ13Table.Piles) {
			item.clear();
		}
		for (SJ13Pile item : SJ13Table.PlayPiles) {
			item.clear();
		}
		for (SJ13Pile item : SJ13Table.WastePiles) {
			item.clear();
		}
		SJ13Table.PlayHistory.clear();
		SJ13Table.ReplacePile.clear();

		SJ13Table.currentRound = 0;
		SJ13Table.resetTable();
		SJ13Table.resetTableInfo();
		// Chooses the seat before the first bidder, since invokeNextBid advances currentBidder by
		// one before anyone bids.
		SJ13Table.currentBidder = SJ13Table.randInt(0, 100) % 5;

		_table.renewDeck();

		int k;
		for (k = 0; k <= 5; k++) {
			// The avatars on screen are encoded first so every seat has an avatarSource;
			// readSettings may then replace them with the saved strings.
			SJ13Table.Players.get(k).avatarSource = bitmapToString(drawableToBitmap(avatars[k].getDrawable()));
		}

		// Saved settings are read only while the in-memory game count is still 1, meaning the
		// first game since launch or a reset.
		if (preferences.getInt("gameCount", 1) >= 1 & SJ13Table.gameCount <= 1) {
			readSettings();
		}
		writeSettings();

		avatarsChangeListener.onVariableChanged(SJ13Table._opponentPoints);

		// Six hands of 35 plus 6 replace cards, 216 cards in all.
		for (k = 0; k <= 5; k++) {
			_table.dealTo(SJ13Table.Piles.get(k), 35);
		}
		_table.dealTo(SJ13Table.ReplacePile, 6);
		SJ13Table.Piles.get(5).exchangeCards(SJ13Table.Piles.get(1), 1);

		SJ13Table.sortByDefault();

		// The replace pile is turned face up for the bidding phases.
		for (FrenchDeckCard each : SJ13Table.ReplacePile.Cards) {
			if (each.Reversed == true) {
				each.reverse();
			}
		}

		SJ13Table.KnownFriends = 0;
		SJ13Table.setCurrentRank();
		// The dealer leads the first turn; on the first game dealerPlayer is still -1 here until
		// pre-bidding sets it.
		SJ13Table.leadPlayer = SJ13Table.dealerPlayer;
		SJ13Table.currentPlayer = SJ13Table.dealerPlayer;
		SJ13Table.tableState = SJ13TableState.Dealing;
		replaceFrame.setVisibility(View.INVISIBLE);
		replaceAdapter.notifyDataSetChanged();
		// tableState is set to Dealing so that dispenseByUser at the end starts pre-bidding.
		SJ13Table.userHasControl = true;
		SJ13Table.tableState = SJ13TableState.Dealing;
		SJ13Table.sortByDefault();
		SJ13Table.setNoTrumpCards();

		// Adapters are refreshed before updateButtonLayout, which reads the hand's selection
		// count.
		handAdapter.notifyDataSetChanged();
		wasteAdapter.notifyDataSetChanged();
		updateButtonLayout();

		// The hand list is fetched again, given a 10 px left margin and scrolled to 100; the later
		// scrolls are posted so they run after the layout pass queued by notifyDataSetChanged.
		handpile = (HorizontalListView) findViewById(R.id.HandPile6);
		handpile.removeCallbacks(null);
		handpile.scrollTo(100);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 0, 0);
		handpile.setLayoutParams(lp);

		handpile.postDelayed(new Runnable() {

			@Override
			public void run() {
				handpile.scrollTo(1600);
				handpile.postDelayed(new Runnable() {

					@Override
					public void run() {
						handpile.panRight();
					}
				}, 60);
			}
		}, 10);

		// Every info display is refreshed for the new deal, and the game, opponent and winner
		// frames stay hidden until bidding ends.
		gameInfoChangeListener.onVariableChanged(SJ13Table._opponentPoints);
		pointsChangeListener.onVariableChanged(SJ13Table._opponentPoints);
		statusesChangeListener.onVariableChanged(SJ13Table._opponentPoints);
		friendInfoChangeListener.onVariableChanged(SJ13Table._opponentPoints);
		gameInfoFrame.setVisibility(View.INVISIBLE);
		opponentPointsFrame.setVisibility(View.INVISIBLE);
		winpointerFrame.setVisibility(View.INVISIBLE);

		isBidContinue = true;

		// With the state at Dealing, this switches to pre-bidding and asks the first seat to bid.
		dispenseByUser();
	}

	/**
	 * PNG is lossless, so the quality value 100 has no effect on the output.
	 */
	public static final String bitmapToString(Bitmap in) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Returns null when the bytes are not a decodable image.
	 */
	public static final Bitmap stringToBitmap(String in) {
		// Base64 text that is not valid throws from decode; valid Base64 that is not an image
		// gives null.
		byte[] bytes = Base64.decode(in, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Bitmap drawables return their own bitmap; any other drawable is drawn into a new ARGB_8888
	 * bitmap at its intrinsic size, which must be positive.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Entry point from NewGame and from the Dispense button: at Dealing it starts pre-bidding, and
	 * otherwise it checks and plays the user's selected cards for the current turn.
	 */
	private void dispenseByUser() {

		if (SJ13Table.tableState == SJ13TableState.Dealing) {

			SJ13Table.tableState = SJ13TableState.PreBidding;
			invokeNextBid();
		} else {
			// User clicked Dispense button, simply add user to Play Piles

			boolean _check = SJ13Table.checkBiddingComplete();

			// Plays are accepted only after bidding is complete and outside pre-bidding.
			if (_check && !(SJ13Table.tableState == SJ13TableState.PreBidding)) { // bidding complete
				// More than 35 cards means the user still holds the claimed replace cards and has
				// to bury before playing.
				if (SJ13Table.Piles.get(5).size() > 35) {
					showMessage("不能出", "这个牌好像不能出");

				} else {
					for (SJ13Pile item : SJ13Table.Piles) {
						for (FrenchDeckCard card : item.Cards) {
							if (card.Reversed) {
								card.reverse();
							}
						}
					}

					// The play goes ahead only when seat 5 is to move and still has cards;
					// otherwise the button does nothing.
					if (SJ13Table.currentPlayer == 5 & SJ13Table.Piles.get(5).size() > 0) {
						// The first play of the game moves the round from 0 to 1 and runs the
						// one-time pre-game tasks.
						if (SJ13Table.PlayHistory.size() == 0) {
							if (SJ13Table.currentRound == 0) {
								SJ13Table.currentRound++;
							}

							preGameTasks();
						}
						_displayround = -1;
						if (_displayMode != 0) {
							displayWasteCards(-1);
						}

						// User is first player to lead
						if (SJ13Table.leadPlayer == 5) {
							// A new lead by the user clears every seat's play pile from the last
							// turn.
							SJ13Table.LeaderStoppedByOthers = false;
							for (int seat = 0; seat < 6; seat++) {
								SJ13Table.PlayPiles.get(seat).clear();
							}
						}

						SJ13Pile selection = new SJ13Pile();
						selection.copyFrom(SJ13Table.Piles.get(5).getSelectedCards());

						// With nothing selected, a manual user gets a message, while an automatic
						// user plays the first card in hand.
						if (selection.size() == 0) {
							if (!SJ13Table.Players.get(5).Auto) {
								showMessage("不能出", "这个牌好像不能出哦");
								return;
							} else {
								selection.add(SJ13Table.Piles.get(5).get(0));
							}
						}

						// A full 35-card hand while leading means the first lead of the game, so
						// the waste piles left over from bidding are cleared.
						if (SJ13Table.Piles.get(5).size() == 35 & SJ13Table.leadPlayer == 5) {
							for (SJ13Pile item : SJ13Table.WastePiles) {
								item.clear();
							}
						}

						SJ13Table.tableState = SJ13TableState.Playing;

						SJ13Table.PlayPiles.get(5).clear();
						SJ13Table.PlayPiles.get(5).copyFrom(selection);
						// Played cards lose their selected flag so they are not drawn raised in
						// the play and waste piles.
						for (FrenchDeckCard each : selection.Cards) {
							each.selected = false;
						}
						if (_displayround > 0) {
							_displayround = SJ13Table.currentRound;
							displayWasteCards(-1);
						}

						// A lead must form a valid combination; a follow must match the lead's
						// shape by checkPlayWithLead and its card count, for example a 3-card lead
						// rejects a 2-card selection with a message naming 3.
						if (SJ13Table.leadPlayer == 5 && !SJ13Pile.checkCombo(SJ13Table.PlayPiles.get(5))) {
							showMessage("不能出", "这个牌好像不能出哦。");
							SJ13Table.PlayPiles.get(5).clear();
							return;

						} else if (SJ13Table.leadPlayer != 5) { // check if play follows lead
							if (!SJ13Table.Piles.get(5).checkPlayWithLead(SJ13Table.PlayPiles.get(5), SJ13Table.PlayPiles.get(SJ13Table.leadPlayer))) {
								showMessage("不能出", "跟的牌不对。");
								SJ13Table.PlayPiles.get(5).clear();
								return;
							} else if (!(SJ13Table.PlayPiles.get(5).size() == SJ13Table.PlayPiles.get(SJ13Table.leadPlayer).size())) {
								showMessage("不能出", "只能选" + Integer.toString(SJ13Table.PlayPiles.get(SJ13Table.leadPlayer).size()) + "张牌");
								SJ13Table.PlayPiles.get(5).clear();
								return;
							}
						}

						// check if the lead cards can be stopped by higher cards of other players
						checkStopCards();

						// When the user leads, the waste piles are cleared after checkStopCards so
						// only this turn's cards are shown.
						if (SJ13Table.leadPlayer == 5) {
							for (SJ13Pile item : SJ13Table.WastePiles) {
								item.clear();
							}
							wasteAdapter.notifyDataSetChanged();
						}

						int _round = SJ13Table.currentRound;
						SJ13Pile _pile = new SJ13Pile();
						_pile.copyFrom(SJ13Table.PlayPiles.get(5));

						// Seq is the position in the turn, (current - lead + 6) % 6 + 1; with the
						// lead at seat 3, seat 5 gets (5 - 3 + 6) % 6 + 1 = 3, the leader gets 1
						// and the last seat 6.
						SJ13Table.PlayHistory.add(new SJ13Table.PlayedCards(_round, (SJ13Table.currentPlayer - SJ13Table.leadPlayer + 6) % 6 + 1, SJ13Table.currentPlayer, _pile));

						// True when these cards reveal a friend, which triggers the status
						// animation and the friend notice.
						boolean newFriend = SJ13Pile.countFriendCards(SJ13Table.PlayPiles.get(SJ13Table.currentPlayer), SJ13Table.currentPlayer);

						if (newFriend) { // friend player(s) changed
							animatePlayerStatusChange(SJ13Table.currentPlayer, 0);

							statusesChangeListener.onVariableChanged(SJ13Table._opponentPoints);
							alertNotice.setText(String.format(getResources().getString(R.string.setfriend), SJ13Table.currentPlayer + 1));
							animateAlertNotice();
						} else {
							statusesChangeListener.onVariableChanged(SJ13Table._opponentPoints);
						}
						friendInfoChangeListener.onVariableChanged(SJ13Table._opponentPoints);

						// Each played card is removed from the hand with List.remove, which takes
						// out the first equal element.
						for (FrenchDeckCard item : SJ13Table.PlayPiles.get(5).Cards) {
							SJ13Table.Piles.get(5).Cards.remove(item);
						}

						handAdapter.notifyDataSetChanged();

						displayWasteCards(5);

						// Once the leader's hand is empty this is the last turn, so the replace
						// pile is turned face up and shown.
						if (SJ13Table.Piles.get(SJ13Table.leadPlayer).size() == 0) { // last turn reveals the replace pile
							for (FrenchDeckCard each : SJ13Table.ReplacePile.Cards) {
								if (each.Reversed == true) {
									each.reverse();
								}
							}
							replaceFrame.setVisibility(View.VISIBLE);
						}

						// The turn's winner is recomputed after each play, and the winner pointer
						// turns from the previous winner to the new one.
						SJ13Table.prevWinner = SJ13Table.currentWinner;
						SJ13Table.currentWinner = SJ13Pile.checkPlays(SJ13Table.PlayPiles, false);
						animatewinPointer(SJ13Table.prevWinner, SJ13Table.currentWinner);
						int nextSeat = (SJ13Table.currentPlayer + 1) % 6;

						// The user plays sixth only when seat 0 leads, and then the turn ends here
						// in postTurnTasks; for any other lead, invokeNextPlay passes the turn to
						// the next seat.
						if (SJ13Table.leadPlayer != 0) {
							invokeNextPlay();

						} else if (nextSeat == SJ13Table.leadPlayer) {

							postTurnTasks();

						}

					}
				}
			} else {

				showMessage("不能出", "好像不能出");
			}
		}
	}

	/**
	 * Applies the stop rule to the current lead: when another hand can beat it, the leader loses
	 * points and its play pile is reduced to SJ13Table.stopPile.
	 */
	private void checkStopCards() {
		// check if the lead cards can be stopped by higher cards of other players
		int stopPlayer = SJ13Pile.checkHands(SJ13Table.PlayPiles.get(SJ13Table.leadPlayer), SJ13Table.Piles);
		SJ13Pile _returnedCards = new SJ13Pile();
		if (stopPlayer != SJ13Table.leadPlayer) {
			// Ten points per card that cannot stand; for example a 4-card lead with a 1-card stop
			// pile costs (4 - 1) * 10 = 30 points.
			int _penaltyPoints = (SJ13Table.PlayPiles.get(SJ13Table.leadPlayer).size() - SJ13Table.stopPile.size()) * 10;
			SJ13Table.Players.get(SJ13Table.leadPlayer).PenaltyPoints -= _penaltyPoints;
			SJ13Table.PlayPiles.get(SJ13Table.leadPlayer).Cards.clear();
			if (SJ13Table.stopPile.size() > 0) {
				_returnedCards.addRange(SJ13Table.PlayPiles.get(SJ13Table.leadPlayer).except(SJ13Table.stopPile));
				SJ13Table.PlayPiles.get(SJ13Table.leadPlayer).addRange(SJ13Table.stopPile);
			}
			for (FrenchDeckCard item : _returnedCards.orderByRankValueAsc().Cards) {
				SJ13Table.Piles.get(SJ13Table.leadPlayer).Cards.remove(item);
			}
			for (FrenchDeckCard item : _returnedCards.orderByRankValueAsc().Cards) {
				SJ13Table.Piles.get(SJ13Table.leadPlayer).Cards.add(item);
			}

			// The flag is cleared again at the start of the next lead.
			SJ13Table.LeaderStoppedByOthers = true;
			// Only the user is told about the penalty.
			if (SJ13Table.leadPlayer == 5) {
				showMessage("扣分", "出的牌被别家捡小了," + "您被扣了" + Integer.toString(_penaltyPoints) + "分。");
			}
		}
	}

	private void resetWastePiles() {
	}

	/**
	 * Runs one computer bid for currentBidder in the active bidding phase, finishes the phase when
	 * all have bid, and otherwise restarts the clock and passes the bid on.
	 */
	private void processNextBid() {

		boolean _check;

		if (SJ13Table.tableState == SJ13TableState.PreBidding) {
			// Completion is checked both before and after the seat bids, so a phase that finished
			// on the previous bid does not ask for another.
			_check = SJ13Table.checkPreBiddingComplete();
			if (_check) {
				isBidContinue = false;
			} else {
				preBid(SJ13Table.currentBidder);

				// check if all completed
				_check = SJ13Table.checkPreBiddingComplete();
				if (_check) {
					isBidContinue = false;
				}
			}

			if (_check) { // bidding complete
				postPreBiddingTasks();
			}
		} else if (SJ13Table.tableState == SJ13TableState.Bidding) {
			_check = SJ13Table.checkBiddingComplete();
			if (_check) {
				isBidContinue = false;
			} else {
				postBid(SJ13Table.currentBidder);
				_check = SJ13Table.checkBiddingComplete();
				if (_check) {
					isBidContinue = false;
				}
			}

			if (_check) { // bidding complete
				postBiddingTasks();
			}
		}

		// Waste piles and buttons are refreshed after every bid so the new bid cards show at once.
		wasteAdapter.notifyDataSetChanged();
		updateButtonLayout();

		if (isBidContinue) {
			countdownClock = CLOCK_PLAY_TIME;
			counterChangeListener.onVariableChanged(countdownClock);
			// The pointer turns from the seat of the latest bid call to the seat now bidding.
			animatePointer(SJ13Table.BidCalls.get(SJ13Table.BidCalls.size() - 1).Seat, SJ13Table.currentBidder);

			invokeNextBid();
		}
	}

	/**
	 * Makes the pre-bid decision for one seat: it records a pass, finds candidate bid cards and
	 * either gives the user control or places a computer bid into the seat's waste pile; it always
	 * returns true.
	 */
	private boolean preBid(int fromSeat) {
		boolean _check = false;
		boolean _randomMove = true;

		SJ13Pile _bidpile = new SJ13Pile(new ArrayList<FrenchDeckCard>());
		// The loop body runs at most once, for seat fromSeat % 6; break and continue both leave
		// it.
		for (int i = fromSeat; i < fromSeat + 1; i++) {
			int _seat = i % 6;

			SJ13Table.currentBidder = _seat;
			SJ13Table.Players.get(_seat).resetPlayerSuiteCounts();

			int _count = 0;
			if (SJ13Table.BidCards.size() > 0) {
				_count = SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Cnt;
			}

			// A call is logged for the seat before it decides, carrying the count of the last bid.
			SJ13Table.BidCalls.add(new SJ13Table.BidCall(_seat, false, _count));

			// The seat that last replaced gets no candidate cards, so it cannot bid again here.
			if (!(_seat == SJ13Table.getLastReplacer())) {
				if (SJ13Table.gameCount == 1) {
					_bidpile.copyFrom(SJ13Table.Piles.get(_seat).getBidCards(false));
				} else {
					_bidpile.copyFrom(SJ13Table.Piles.get(_seat).getBidCards(true));
				}
			}

			// The user gets control only at seat 5, when holding candidate cards and not already
			// holding the last bid.
			boolean _userBids = _seat == 5
					&& !(SJ13Table.BidCards.size() != 0 && _seat == SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Seat)
					& _bidpile.size() > 0;

			if (!_userBids) {

				isBidContinue = true;

				// A computer seat may bid when no bid exists yet or when it is not the last
				// replacer, and only with candidate cards.
				_check = SJ13Table.BidCards.size() == 0 || !(_seat == SJ13Table.getLastReplacer());
				_check = _bidpile.size() > 0 & _check;

				// The bid needs at least as many cards as the last bid and may not be led by a
				// joker.
				if (_bidpile.size() >= _count & _check & _randomMove
						&& _bidpile.Cards.get(0).suite.ordinal() != Suite.Joker.ordinal()) {

					boolean _bidAccepted = false;
					for (FrenchDeckCard item : _bidpile.Cards) {
						if (item.getRankValue() == _bidpile.Cards.get(0).getRankValue()) {
							_bidAccepted = true;
						}
					}

					if (!_bidAccepted) {
						continue;
					}

					// The bid is recorded without the replace flag, and its cards are shown in the
					// seat's waste pile.
					SJ13Table.setBidCard(_seat, _bidpile.size(), _bidpile.Cards.get(0), false);
					SJ13Pile _newpile = new SJ13Pile(new ArrayList<FrenchDeckCard>());
					_newpile.copyFrom(_bidpile);

					SJ13Table.LeadBidPile.Cards.clear();

					for (FrenchDeckCard item : _newpile.Cards) {
						SJ13Table.WastePiles.get(_seat).Cards.add(item);
					}
					wasteAdapter.notifyDataSetChanged();

				}
			} else { // user has control
				// The user's turn swaps in a ticker that only refreshes the state text each second
				// and never calls dispTimer_Tick, so nothing moves until the user bids or skips.
				SJ13Table.userHasControl = true;
				updateButtonLayout();

				countdownClock = CLOCK_PLAY_TIME;
				dtCounterStart = new Date();
				dispHandler.removeCallbacksAndMessages(null);
				dispHandler.postDelayed(new Runnable() {
					public void run() {
						infoNotice.setText(getTableStateStr());

						dispHandler.removeCallbacksAndMessages(null);
						dispHandler.postDelayed(this, 1000);
					}
				}, 1000);

				break;

			}

		}

		return true;

	}

	/**
	 * Second-round bidding for one computer seat: it tries to outbid the last bid with its leading
	 * run of equal-rank cards and, on success, takes the replace pile and buries.
	 */
	private void postBid(int _fromseat) {
		int i, _seat;
		int _bidcards = 0;

		SJ13Pile _bidpile = new SJ13Pile();
		SJ13Pile _lastbidpile = new SJ13Pile();

		// The loop runs once, for seat _fromseat % 6.
		for (i = _fromseat; i < _fromseat + 1; i++) {
			_seat = i % 6;

			boolean _bidAccepted = false;
			_bidpile = SJ13Table.Piles.get(_seat).getBidCards(true);

			// Reads the last bid, so BidCards must already hold at least one entry in this phase.
			int lastBidder = SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Seat;

			isBidContinue = true;

			// A call with count 0 is logged first, then replaced in effect by setBidCard if the
			// bid succeeds.
			SJ13Table.BidCalls.add(new SJ13Table.BidCall(_seat, false, _bidcards));

			if (_bidpile.size() > 0) {

				SJ13Table.BidCard lastbidCard = SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1);

				// The holder of the current high bid does not bid against itself.
				if (_seat != lastBidder) {

					_lastbidpile.clear();
					_bidcards = 0;
					// Counts the leading cards of one rank value and accepts at the first count
					// meeting a rule; for example, against a 2-card bid, three non-joker cards of
					// a lower suit ordinal are accepted at the third card.
					for (FrenchDeckCard item : _bidpile.Cards) {
						if (item.getRankValue() != _bidpile.get(0).getRankValue()) {
							break;
						}
						_bidcards++;
						_lastbidpile.Cards.add(item);
						// Rules in order: two or more non-jokers of a higher suit with at least
						// the same count; two or more of a lower suit with a larger count; three
						// or more higher-ranked jokers with the same count; three or more jokers
						// with a larger count.
						if (_bidcards >= 2 & _bidcards >= lastbidCard.Cnt & item.suite.ordinal() > lastbidCard.Card.suite.ordinal()
								& item.suite != Suite.Joker) {
							_bidAccepted = true;
							break;
						} else if (_bidcards >= 2 & item.suite != Suite.Joker & item.suite.ordinal() < lastbidCard.Card.suite.ordinal() & _bidcards > lastbidCard.Cnt) {
							_bidAccepted = true;
							break;
						} else if (_bidcards >= 3 & item.suite == Suite.Joker & item.rank.ordinal() > lastbidCard.Card.rank.ordinal() & _bidcards == lastbidCard.Cnt) {
							_bidAccepted = true;
							break;
						} else if (_bidcards >= 3 & item.suite == Suite.Joker & _bidcards > lastbidCard.Cnt) {
							_bidAccepted = true;
							break;
						}

					}

					if (_bidAccepted) {
						// A winning bid is recorded with the replace flag and marks the seat as
						// replaced before its cards go to the waste and lead bid piles.
						SJ13Table.setBidCard(_seat, _bidcards, _bidpile.get(0), true);
						SJ13Table.Players.get(_seat).isReplaced = true;
						pointsChangeListener.onVariableChanged(SJ13Table._opponentPoints);

						SJ13Table.LeadBidPile.Cards.clear();

						SJ13Table.WastePiles.get(_seat).copyFrom(_bidpile);
						for (FrenchDeckCard item : _bidpile.Cards) {
							SJ13Table.LeadBidPile.add(item);
						}

						wasteAdapter.notifyDataSetChanged();
						if (_seat == 5) {
							handAdapter.notifyDataSetChanged();
						}

						// The seat first takes the six replace cards and then buries, so the hand
						// grows to 41 cards before it gives six back.
						claimCards(_seat);
						buryByPlayer(_seat);

					} else {

						_lastbidpile.clear();
						_bidpile.clear();
						_bidcards = 0;
					}
				}
			}
		}
	}

	/**
	 * Called when a countdown runs out; it advances bidding while a bidding or burying phase is
	 * active and makes the next computer play while a game is being played.
	 */
	private void playTimer_Tick() {

		if (SJ13Table.tableState == SJ13TableState.PreBidding || SJ13Table.tableState == SJ13TableState.Bidding || SJ13Table.tableState == SJ13TableState.Burying) {
			isBidContinue = true;
			processNextBid();

		} else if (SJ13Table.tableState == SJ13TableState.Dealing) {
			if (SJ13Table.Piles.get(5).Cards.size() == 0 &
					!(SJ13Table.Piles.get(SJ13Table.dealerPlayer).size() != 0)) {
			}
			// A countdown during Dealing goes straight to pre-bidding.
			SJ13Table.tableState = SJ13TableState.PreBidding;
			processNextBid();
		} else if (SJ13Table.tableState == SJ13TableState.Playing & !SJ13Table.gameCompleted) {
			// The first play of a game, and any seat that has not yet played this turn, go to
			// processNextPlay.
			if (SJ13Table.PlayHistory.size() == 0) {

				processNextPlay(SJ13Table.currentPlayer, false);

			} else if (SJ13Table.currentPlayer == SJ13Table.PlayHistory.get(SJ13Table.PlayHistory.size() - 1).Seat & SJ13Table.PlayHistory.get(SJ13Table.PlayHistory.size() - 1).Seq < 6) {
				// When the current seat made the latest play and the turn is not over,
				// invokeNextPlay moves the turn on to the next seat.
				invokeNextPlay();
			} else {
				processNextPlay(SJ13Table.currentPlayer, false);
			}
		}

	}

	/**
	 * Ends the game: it reveals the replace pile, adds its bonus, scores the game, shows the
	 * result, moves the dealer when the dealer side loses and saves the state; closing the summary
	 * starts the next game.
	 */
	private void postGameTasks() {
		// The user's hand is cleared so no leftover cards show under the summary.
		SJ13Table.Piles.get(5).Cards.clear();

		for (FrenchDeckCard each : SJ13Table.ReplacePile.Cards) {
			if (each.Reversed == true) {
				each.reverse();
			}
		}
		replaceFrame.setVisibility(View.VISIBLE);
		replaceAdapter.notifyDataSetChanged();

		// the replace pile goes to the opponents when they win the last turn
		if (SJ13Table.Players.get(SJ13Table.currentWinner).Status == SJ13PlayerStatus.Opponent) {
			// The replace pile is scored only when an opponent wins the last turn.
			List<SJ13Pile> _piles = new ArrayList<SJ13Pile>();
			_piles.add(SJ13Table.ReplacePile);

			// The bonus is the replace pile's points times the factor of the winning play's first
			// combo pattern; for example 20 points with a factor of 2 adds 40.
			int xFactor = SJ13Pile.getXFactor(SJ13Pile.getComboPattern(SJ13Table.PlayPiles.get(SJ13Table.currentWinner)).get(0));

			int _replacePoints = SJ13Pile.getPoints(_piles);

			int _replaceXPoints = xFactor * _replacePoints;
			SJ13Table.Players.get(SJ13Table.currentWinner).Points += _replaceXPoints;
			pointsChangeListener.onVariableChanged(SJ13Table._opponentPoints);
		}

		// The user's previous score is kept before calculateScores updates it.
		SJ13Table.Players.get(5).PrevScores = SJ13Table.Players.get(5).Scores;
		SJ13Table.opponentPoints = SJ13Table.calculateScores();

		SJ13Table.tableState = SJ13TableState.Dealing;

		String Comment;
		// Labels: 0 or less and under 80 get the two shut-out texts; 240 or more names the levels
		// jumped, (points - 160) / 80, so 330 gives 2.
		if (SJ13Table.opponentPoints <= 0) {
			Comment = "打大光";
		} else if (SJ13Table.opponentPoints < 80) {
			Comment = "打小光";
		} else if (SJ13Table.opponentPoints >= 240) {
			Comment = "跳" + Integer.toString((SJ13Table.opponentPoints - 160) / 80) + "级";
		} else {
			Comment = "";
		}
		String title;
		// At 160 points or more the dealer's side loses, so the user wins exactly when not allied
		// with the dealer.
		if (SJ13Table.opponentPoints >= 160) { // dealer team loses

			if (!SJ13Player.checkAllies(5, SJ13Table.dealerPlayer)) {
				title = "你赢了!";
			} else {
				title = " 你输了!";
			}

			showSummary(ROOT_ACTIVITY, title, String.format("台下上台(%1$d分)%2$s", SJ13Table.opponentPoints, Comment));

			// the next non-friend seat becomes the dealer
			for (int i = SJ13Table.dealerPlayer + 1;; i++) {
				// Starting after the dealer, the first seat whose status is not Friend becomes
				// dealer; for example with dealer 4 and seat 5 a friend, seat 0 is chosen, and the
				// loop has no other exit.
				int _seat = i % 6;

				if (SJ13Table.Players.get(_seat).Status != SJ13PlayerStatus.Friend) {
					SJ13Table.setDealer(_seat);
					break;
				}
			}
		} else {
			if (SJ13Player.checkAllies(5, SJ13Table.dealerPlayer)) {

				title = "你赢了!";
			} else {
				title = " 你输了!";
			}

			showSummary(ROOT_ACTIVITY, title, String.format("庄家连庄(%1$d分)%2$s", SJ13Table.opponentPoints, Comment));
		}

		// Points and penalties are reset only after the summary has read them.
		SJ13Table.gameCount++;
		for (SJ13Player _p : SJ13Table.Players) {
			_p.Points = 0;
			_p.PenaltyPoints = 0;
		}

		// The new game count and dealer are saved before the player closes the summary.
		writeSettings();
	}

	/**
	 * Starts the next play turn: it moves to the next seat unless the turn just ended, resets the
	 * clock and pointer, sets who has control and starts the 500 ms ticker that runs
	 * dispTimer_Tick.
	 */
	private void invokeNextPlay() {

		// A latest Seq of 6 means the turn has ended and postTurnTasks has already set the winner
		// as current player, so the seat does not advance.
		if (SJ13Table.PlayHistory.size() > 0 && SJ13Table.PlayHistory.get(SJ13Table.PlayHistory.size() - 1).Seq < 6) {
			SJ13Table.currentPlayer = (SJ13Table.currentPlayer + 1) % 6;
		}

		countdownClock = CLOCK_PLAY_TIME;
		counterChangeListener.onVariableChanged(countdownClock);
		// Before any play the pointer turns from the dealer; after that from the seat that played
		// last.
		animatePointer(SJ13Table.PlayHistory.size() == 0 ? SJ13Table.dealerPlayer : SJ13Table.PlayHistory.get(SJ13Table.PlayHistory.size() - 1).Seat, SJ13Table.currentPlayer);
		dtCounterStart = new Date();

		// The user gets USER_PLAY_TIME seconds; computer seats get 2, which with
		// countdownTriggered means they play about 3 seconds after the turn starts.
		if (SJ13Table.currentPlayer == 5) {
			countdownPlay = USER_PLAY_TIME;
			SJ13Table.userHasControl = true;
			updateButtonLayout();
		}
		if (SJ13Table.currentPlayer != 5) {
			countdownPlay = 2;
			SJ13Table.userHasControl = false;
		}
		updateButtonLayout();

		dtCounterStart = new Date();
		countdownClock = CLOCK_PLAY_TIME;

		infoNotice.setText(getTableStateStr());
		dispHandler.removeCallbacksAndMessages(null);
		// The first tick comes after 1 s and then every 500 ms; each tick removes all pending
		// callbacks before it reposts itself, so only one ticker runs at a time.
		dispHandler.postDelayed(new Runnable() {
			public void run() {
				infoNotice.setText(getTableStateStr());
				dispHandler.removeCallbacksAndMessages(null);
				dispHandler.postDelayed(this, 500);
				dispTimer_Tick();
			}
		}, 1000);

		// scroll the hand back to the start
		if (SJ13Table.currentPlayer == 1 & SJ13Table.Piles.get(5).size() <= 15) {
			// When seat 1 is up and the user holds 15 or fewer cards, the hand gets a 100 px
			// margin and scrolls back to the start.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(100, 0, 0, 0);
			handpile.setLayoutParams(lp);
			handpile.scrollToX(0);
		}
	}

	/**
	 * Makes one computer play for _fromseat: the leader's lead or one follow, then ends the turn
	 * on the sixth play and hands on to invokeNextPlay.
	 */
	private void processNextPlay(int _fromseat, boolean _onestep) {

		// Nothing is played while the user still holds more than 35 cards, that is, before
		// burying.
		if (SJ13Table.Piles.get(5).size() > 35) {
			return;
		}

		int _round = SJ13Table.currentRound;

		if (_displayround > 0) {
			_displayround = SJ13Table.currentRound;
			displayWasteCards(-1);
		}

		if (!(_fromseat == 5 && SJ13Table.leadPlayer != 5) & _fromseat == SJ13Table.leadPlayer) { // round lead
			// A new lead clears all six waste piles before dispenseLeadCards picks the cards.
			for (int i = 0; i < 6; i++) {
				SJ13Table.WastePiles.get(i).clear();
			}
			SJ13Table.tableState = SJ13TableState.Playing;
			if (_displayround > 0) {
				_displayround = SJ13Table.currentRound;
			}
			dispenseLeadCards();
			_round = SJ13Table.currentRound;

		} else { // round follow

			_round = SJ13Table.currentRound;
			if (_displayround > 0) {
				_displayround = SJ13Table.currentRound;
				displayWasteCards(-1);
			}

			// The loop runs once, for seat _fromseat % 6.
			for (int i = _fromseat; i < _fromseat + 1; i++) {

				int _seat = i % 6;
				SJ13Table.PlayPiles.get(_seat).clear();
				SJ13Table.currentPlayer = _seat;

				// The follow cards are chosen against the leader's play and then removed from the
				// seat's hand by equality.
				SJ13Pile playpile = SJ13Table.Piles.get(_seat).dispenseCards(SJ13Table.PlayPiles.get(SJ13Table.leadPlayer));
				SJ13Table.PlayPiles.get(_seat).copyFrom(playpile);

				for (FrenchDeckCard playcard : playpile.Cards) {
					SJ13Table.Piles.get(_seat).Cards.remove(playcard);
				}

				// The follow is logged with its place in the turn, worked out as for the user's
				// plays.
				SJ13Table.PlayHistory.add(new SJ13Table.PlayedCards(_round, (SJ13Table.currentPlayer - SJ13Table.leadPlayer + 6) % 6 + 1, SJ13Table.currentPlayer, SJ13Table.PlayPiles
						.get(SJ13Table.currentPlayer)));
				boolean newFriend = SJ13Pile.countFriendCards(SJ13Table.PlayPiles.get(SJ13Table.currentPlayer), SJ13Table.currentPlayer);
				if (newFriend) {
					animatePlayerStatusChange(SJ13Table.currentPlayer, 0);
					statusesChangeListener.onVariableChanged(SJ13Table._opponentPoints);
					alertNotice.setText(String.format(getResources().getString(R.string.setfriend), SJ13Table.currentPlayer + 1));
					animateAlertNotice();

				} else {
					statusesChangeListener.onVariableChanged(SJ13Table._opponentPoints);
				}
				friendInfoChangeListener.onVariableChanged(SJ13Table._opponentPoints);

				// Only this seat's waste pile is rebuilt from the history.
				displayWasteCards(_seat);

				wasteAdapter.notifyDataSetChanged();

				if (SJ13Table.currentPlayer == 5) {
					handAdapter.notifyDataSetChanged();
				}

				SJ13Table.prevWinner = SJ13Table.currentWinner;
				SJ13Table.currentWinner = SJ13Pile.checkPlays(SJ13Table.PlayPiles, false);
				animatewinPointer(SJ13Table.prevWinner, SJ13Table.currentWinner);

			}
		}

		// The sixth play ends the turn, so the winner and points are worked out before the next
		// play is set up.
		if (SJ13Table.PlayHistory.get(SJ13Table.PlayHistory.size() - 1).Seq == 6) {

			postTurnTasks();

		}

		wasteAdapter.notifyDataSetChanged();
		updateButtonLayout();

		invokeNextPlay();

	}

	/**
	 * Shows a dialog that can only be closed with its OK button.
	 */
	private void showAlert(String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder.setMessage(message).setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}

				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * Bury action for the user, allowed when the user holds the last bid with two or more cards or
	 * is the dealer; after burying it either starts play or resumes bidding.
	 */
	private void buryByUser() {
		boolean _check;
		_check = false;
		if (SJ13Table.BidCards.size() > 0) {
			if (SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Seat == 5 & SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Cnt >= 2) {
				_check = true;
			}
		}

		if (SJ13Table.dealerPlayer == 5) {
			_check = true;
		}

		if (_check) {
			// claimBury moves six selected cards from the user's hand to the replace pile, or
			// returns early while a 35-card hand still has the replace pile to claim.
			claimBury(5);

			handAdapter.notifyDataSetChanged();
			_check = SJ13Table.checkBiddingComplete();

			// Once bidding is complete the dealer leads, and a computer dealer leads at once.
			if (SJ13Table.dealerPlayer >= 0 & _check) {
				SJ13Table.currentPlayer = SJ13Table.dealerPlayer;
				SJ13Table.leadPlayer = SJ13Table.dealerPlayer;

				if (SJ13Table.dealerPlayer != 5) {

					processNextPlay(SJ13Table.currentPlayer, true);

				}
			}

			_check = SJ13Table.currentBidder == 5;
			// Bidding resumes unless the user is the current bidder and still holds more than 35
			// cards, that is, has not yet buried.
			if (!(SJ13Table.Piles.get(5).size() > 35 & _check)) {
				isBidContinue = true;
				SJ13Table.userHasControl = false;
				invokeNextBid();
			}

		}
	}

	/**
	 * Closes a turn: it fixes the winner, adds the turn's points, shows milestone notices and
	 * either ends the game or starts the next turn with the winner leading.
	 */
	private void postTurnTasks() {
		SJ13Table.prevWinner = SJ13Table.currentWinner;
		// Passing true marks this as the final ranking of the turn, unlike the running checks
		// after each play.
		SJ13Table.currentWinner = SJ13Pile.checkPlays(SJ13Table.PlayPiles, true);
		animatewinPointer(SJ13Table.prevWinner, SJ13Table.currentWinner);
		SJ13Table.getTurnPoints();

		int currTotalPoints = SJ13Table.getOpponentPoints();

		// The replace pile frame is hidden once round 2 is reached.
		if (SJ13Table.currentRound == 2) {
			replaceFrame.setVisibility(View.INVISIBLE);
		}
		pointsChangeListener.onVariableChanged(SJ13Table._opponentPoints);
		statusesChangeListener.onVariableChanged(SJ13Table._opponentPoints);

		// From 120 to 159 no notice is shown; reaching 240 or more shows the jump notice each time
		// total / 80 grows, for example 230 to 250 (2 to 3); a first crossing of 160, for example
		// 150 to 170, shows the overturn notice.
		if (currTotalPoints < 160 & currTotalPoints >= 120) {

		} else if (currTotalPoints >= 240 & currTotalPoints / 80 > prevTotalPoints / 80) {
			alertNotice.setText(getResources().getString(R.string.setjump));
			animateAlertNotice();
		} else if (currTotalPoints >= 160 & prevTotalPoints < 160) {
			alertNotice.setText(getResources().getString(R.string.setoverturn));
			animateAlertNotice();
		}
		// The stored total is updated after the comparisons so each milestone is announced once.
		prevTotalPoints = currTotalPoints;

		// The game ends when the seat before the leader, the last to play in the turn, and the
		// user both have empty hands.
		if (SJ13Table.Piles.get((SJ13Table.leadPlayer + 5) % 6).size() == 0 &
				SJ13Table.Piles.get(5).size() == 0) {
			SJ13Table.gameCompleted = true;

			// The replace pile counts as played by the last replacer, so it can still reveal a
			// friend at the end.
			int _replaceSeat = SJ13Table.getLastReplacer();

			boolean newFriend = SJ13Pile.countFriendCards(SJ13Table.ReplacePile, _replaceSeat);
			if (newFriend) {
				statusesChangeListener.onVariableChanged(SJ13Table._opponentPoints);
				animatePlayerStatusChange(_replaceSeat, 0);
				alertNotice.setText(String.format(getResources().getString(R.string.setfriend), _replaceSeat + 1));
				animateAlertNotice();
			}
		} else {
			_displayround = -1;

			// Otherwise the turn's winner leads the next round.
			SJ13Table.leadPlayer = SJ13Table.currentWinner;
			SJ13Table.currentPlayer = SJ13Table.leadPlayer;
			SJ13Table.currentRound++;

		}

		friendInfoChangeListener.onVariableChanged(SJ13Table._opponentPoints);
		SJ13Table.roundComplete = true;

		dtCounterStart = new Date();
		// Control goes to the user only when seat 5 leads the next turn and the game is not over.
		if (SJ13Table.currentPlayer == 5 & !SJ13Table.gameCompleted) {
			countdownPlay = USER_PLAY_TIME;
			SJ13Table.userHasControl = true;
		} else {
			countdownPlay = 2;
			SJ13Table.userHasControl = false;
		}
		updateButtonLayout();

		boolean isPlaying = SJ13Table.tableState == SJ13TableState.Playing;
		// At game end the ticker stops and the summary follows 5 s later; otherwise the waste
		// piles are cleared 3 s later and the next play starts now.
		if (SJ13Table.gameCompleted & isPlaying) {
			dispHandler.removeCallbacksAndMessages(null);
			handpile.postDelayed(new Runnable() {
				public void run() {
					postGameTasks();
				}
			}, 5000);
		} else {
			handpile.postDelayed(new Runnable() {
				public void run() {
					clearWastePiles();
				}
			}, 3000);

			invokeNextPlay();
		}
	}

	/**
	 * Clears the waste piles only when all six hold cards, that is, while a finished turn is still
	 * on show; if a new lead has already cleared some, it does nothing.
	 */
	private void clearWastePiles() {
		if (SJ13Table.WastePiles.get(0).size() > 0 & SJ13Table.WastePiles.get(1).size() > 0 & SJ13Table.WastePiles.get(2).size() > 0 & SJ13Table.WastePiles.get(3).size() > 0
				& SJ13Table.WastePiles.get(4).size() > 0 & SJ13Table.WastePiles.get(5).size() > 0) {
			for (SJ13Pile pile : SJ13Table.WastePiles) {
				pile.clear();
			}
			wasteAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Plays the computer leader's lead: it chooses the cards, applies the stop rule, removes them
	 * from the hand and records them as the first play of the turn.
	 */
	private void dispenseLeadCards() {
		// The first lead of the game also moves the round from 0 to 1 and runs the one-time
		// pre-game tasks.
		if (SJ13Table.PlayHistory.size() == 0) {
			if (SJ13Table.currentRound == 0) {
				SJ13Table.currentRound++;
			}
			preGameTasks();
		}

		SJ13Table.roundComplete = false;
		int _round = SJ13Table.currentRound;
		// The stop flag is cleared for each new lead before checkStopCards may set it.
		SJ13Table.LeaderStoppedByOthers = false;

		SJ13Pile _pile = SJ13Pile.dispenseLeadCards();
		if (SJ13Table.Piles.get(SJ13Table.leadPlayer).size() == 0) {
			SJ13Table.Piles.get(SJ13Table.leadPlayer).clear();
		}

		SJ13Table.PlayPiles.get(SJ13Table.leadPlayer).copyFrom(_pile);
		checkStopCards();

		for (SJ13Pile item : SJ13Table.WastePiles) {
			item.clear();
		}
		wasteAdapter.notifyDataSetChanged();

		// One copy is removed per played card, and only while the hand still holds such a card.
		for (FrenchDeckCard item : SJ13Table.PlayPiles.get(SJ13Table.leadPlayer).Cards) {
			if (SJ13Table.Piles.get(SJ13Table.leadPlayer).CountCard(item) > 0) {
				SJ13Table.Piles.get(SJ13Table.leadPlayer).removeCard(item, 1);
			}
		}

		// The lead is logged as play 1 of the turn.
		SJ13Table.PlayHistory.add(new SJ13Table.PlayedCards(_round, 1, SJ13Table.leadPlayer, SJ13Table.PlayPiles.get(SJ13Table.leadPlayer)));
		boolean newFriend = SJ13Pile.countFriendCards(SJ13Table.PlayPiles.get(SJ13Table.leadPlayer), SJ13Table.leadPlayer);
		if (newFriend) {
			statusesChangeListener.onVariableChanged(SJ13Table._opponentPoints);
			animatePlayerStatusChange(SJ13Table.currentPlayer, 0);
			alertNotice.setText(String.format(getResources().getString(R.string.setfriend), SJ13Table.currentPlayer + 1));
			animateAlertNotice();

		}
		friendInfoChangeListener.onVariableChanged(SJ13Table._opponentPoints);

		displayWasteCards(SJ13Table.leadPlayer);

		// An empty hand after the lead means the last turn, so the replace pile is turned face up
		// and shown.
		if (SJ13Table.Piles.get(SJ13Table.leadPlayer).size() == 0) {
			for (FrenchDeckCard each : SJ13Table.ReplacePile.Cards) {
				if (each.Reversed == true) {
					each.reverse();
				}
			}
			replaceFrame.setVisibility(View.VISIBLE);
			replaceAdapter.notifyDataSetChanged();

		}

		wasteAdapter.notifyDataSetChanged();
		if (SJ13Table.leadPlayer == 5) {
			handAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Rebuilds one seat's waste pile, or all six for a negative seat, from the play history
	 * entries of the current round, with every card face up.
	 */
	private void displayWasteCards(int _seat) {

		_displayMode = 0;

		int _totalRounds = SJ13Table.currentRound;
		if (SJ13Table.currentPlayer == SJ13Table.leadPlayer) {
			resetWastePiles();
		}

		int i;
		if (_seat < 0) {
			i = 0;

		} else {
			i = _seat;
		}

		// a negative seat refreshes all six waste piles
		for (; i < (_seat < 0 ? 6 : _seat + 1); i++) {

			// The pile is emptied first, so rebuilding the same seat twice never doubles its
			// cards.
			SJ13Table.WastePiles.get(i).Cards.clear();

			for (SJ13Table.PlayedCards each : SJ13Table.PlayHistory) {
				// Only plays from the current round count; for example with currentRound 4 and
				// seat 2, just seat 2's entries tagged round 4 are copied.
				if (each.Seat == i & each.Round == _totalRounds) {
					for (FrenchDeckCard item : each.Pile.Cards) {
						if (item.Reversed) {
							item.reverse();
						}
						SJ13Table.WastePiles.get(i).Cards.add(item);
					}
				}
			}
			wasteAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * One-time set-up at the first play of a game, guarded by SJ13Table.PreGameTasksDone: it shows
	 * the winner pointer, marks both friends as not yet found, tells the user how many friend
	 * cards the hand holds and picks each seat's strategy.
	 */
	private void preGameTasks() {

		if (!SJ13Table.PreGameTasksDone) {
			animatewinPointer(SJ13Table.dealerPlayer, SJ13Table.dealerPlayer);
			winpointerFrame.setVisibility(View.VISIBLE);

			// -1 for both friend keys means neither friend has been revealed.
			SJ13Table.InvisibleFriends.put(1, -1);
			SJ13Table.InvisibleFriends.put(2, -1);
			friendInfoChangeListener.onVariableChanged(SJ13Table._opponentPoints);

			// show how many friend cards the user holds
			int handfriendcards = SJ13Table.Piles.get(5).CountCard(SJ13Table.FriendCards.get(0).Card) + SJ13Table.Piles.get(5).CountCard(SJ13Table.FriendCards.get(1).Card);
			// Reads both friend cards, so SJ13Table.FriendCards must have been filled during
			// calling.
			playerNotice.setText(String.format(getResources().getString(R.string.countfriend), handfriendcards));

			animatePlayerNotice();

			// set player strategies
			for (SJ13Player player : SJ13Table.Players) {
				SJ13Table.getPlayerStragey(player.Seat);
			}
			// Automatic bidding is switched off once play begins.
			SJ13Table.AutoBidding = false;

			SJ13Table.PreGameTasksDone = true;
		}

	}

	/**
	 * Text for the state notice: "openbidding" during the first game's pre-bidding, otherwise the
	 * string resource named after the state in lower case, so Bidding looks up "bidding".
	 */
	private Spannable getTableStateStr() {
		Spannable value;

		if (SJ13Table.tableState == SJ13TableState.PreBidding & SJ13Table.gameCount == 1) {
			value = new SpannableString(getResources().getString(R.string.openbidding));
		} else {
			// Every state needs a matching string resource; getIdentifier returns 0 for a missing
			// name and getString then throws.
			value = new SpannableString(getResources().getString(getResources().getIdentifier(SJ13Table.tableState.toString().toLowerCase(), "string", getPackageName())));
		}

		return value;

	}

	/**
	 * Checks whether the active bidding phase is complete and finishes it if so; otherwise it
	 * moves to the next bidder, gives the user time only when there is something to bid and
	 * restarts the ticker.
	 */
	private void invokeNextBid() {

		boolean _check = false;

		if (SJ13Table.tableState == SJ13TableState.PreBidding) {
			_check = SJ13Table.checkPreBiddingComplete();
			if (_check) {
				isBidContinue = false;
			}
		} else if (SJ13Table.tableState == SJ13TableState.Bidding) {
			_check = SJ13Table.checkBiddingComplete();
			if (_check) {
				isBidContinue = false;
			}
		}

		if (SJ13Table.tableState == SJ13TableState.PreBidding & _check) { // completed init bidding
			postPreBiddingTasks();

		} else if (SJ13Table.tableState == SJ13TableState.Bidding & _check) { // bidding complete
			postBiddingTasks();

		}
		updateButtonLayout();

		if (isBidContinue) {
			// The bidder advances before the timer runs, so processNextBid acts for this new seat.
			SJ13Table.currentBidder = (SJ13Table.currentBidder + 1) % 6;

			if (SJ13Table.tableState == SJ13TableState.Bidding || SJ13Table.tableState == SJ13TableState.PreBidding) {
				countdownPlay = USER_PLAY_TIME;

				if (SJ13Table.currentBidder == 5) {
					// The user gets USER_PLAY_TIME only with bid cards in hand and when not the
					// last replacer; otherwise countdownPlay 0 lets the timer act for seat 5 at
					// the tick one second later.
					boolean _hasBidCards = SJ13Table.Piles.get(SJ13Table.currentBidder).checkBidCards();

					_check = !(SJ13Table.getLastReplacer() == 5) & _hasBidCards;

					if (_check) {
						countdownPlay = USER_PLAY_TIME;
						SJ13Table.userHasControl = true;

					} else {
						countdownPlay = 0;
					}
				} else {
					countdownPlay = 0;
				}

				updateButtonLayout();
				dtCounterStart = new Date();
				dispHandler.removeCallbacksAndMessages(null);
				// With countdownPlay 0 the tick at 500 ms finds 0 whole seconds and waits, and the
				// tick at 1000 ms triggers playTimer_Tick.
				dispHandler.postDelayed(new Runnable() {
					public void run() {
						infoNotice.setText(getTableStateStr());
						dispHandler.removeCallbacksAndMessages(null);
						dispHandler.postDelayed(this, 500);
						dispTimer_Tick();
					}
				}, 500);

				countdownClock = CLOCK_PLAY_TIME;
				counterChangeListener.onVariableChanged(countdownClock);
				// The pointer turns from the latest caller, or from the dealer when no calls exist
				// yet.
				animatePointer((SJ13Table.BidCalls.size() == 0 ?
						SJ13Table.dealerPlayer : SJ13Table.BidCalls.get(SJ13Table.BidCalls.size() - 1).Seat), SJ13Table.currentBidder);

			} else if (SJ13Table.tableState == SJ13TableState.Burying) {
				// Burying with bidding still open switches to Bidding and runs once more, which
				// cannot recurse further because the state is no longer Burying.
				SJ13Table.tableState = SJ13TableState.Bidding;
				invokeNextBid();
			}
		}

	}

	/**
	 * Closes bidding: it enters Calling, sorts the hands by suit, shows the bid and opponent
	 * frames, and then lets the user call friends as dealer or picks them for a computer dealer
	 * and starts play.
	 */
	private void postBiddingTasks() {
		// The number of replacing bids decides in populateFriendCards whether a second friend card
		// may be called.
		SJ13Table.replacedBids = SJ13Table.getReplacedBids();

		isBidContinue = false;

		SJ13Table.tableState = SJ13TableState.Calling;
		SJ13Table.userHasControl = true;

		SJ13Table.sortBySuite();
		SJ13Table.setNoTrumpCards();
		wasteAdapter.notifyDataSetChanged();
		handAdapter.notifyDataSetChanged();

		gameInfoFrame.setVisibility(View.VISIBLE);
		opponentPointsFrame.setVisibility(View.VISIBLE);

		gameInfoChangeListener.onVariableChanged(SJ13Table._opponentPoints);
		pointsChangeListener.onVariableChanged(SJ13Table._opponentPoints);

		// the user as dealer calls the friends
		if (SJ13Table.dealerPlayer == 5) {
			// clear waste cards during calling
			for (SJ13Pile pile : SJ13Table.WastePiles) {
				pile.clear();
			}
			wasteAdapter.notifyDataSetChanged();

			// The ticker is stopped, so nothing moves on its own while the user chooses friend
			// cards; setFriendCards restarts play.
			dispHandler.removeCallbacksAndMessages(null);
			animatePointer(SJ13Table.BidCalls.get(SJ13Table.BidCalls.size() - 1).Seat, SJ13Table.dealerPlayer);
			final TextView counter = (TextView) findViewById(R.id.counter);
			// "+" replaces the countdown while the user calls friends and is set again one second
			// later.
			counter.setText("+");
			updateButtonLayout();
			counter.postDelayed(new Runnable() {
				public void run() {
					final TextView counter = (TextView) findViewById(R.id.counter);
					counter.setText("+");
				}
			}, 1000); // 1 second
			showCallFriend(this);

		} else {
			// A computer dealer's friend cards are picked at once, and the dealer leads.
			populateFriendCards();
			SJ13Table.tableState = SJ13TableState.Playing;
			SJ13Table.currentPlayer = SJ13Table.dealerPlayer;
			dispTickCount = 0;
			dtCounterStart = new Date();

			// A 2-second countdown means the dealer leads at the first tick at least 3 s after
			// this point.
			countdownPlay = 2;
			SJ13Table.userHasControl = false;

			playerNotice.setText(getFriendInfo2(), TextView.BufferType.SPANNABLE);
			animatePlayerNotice();

			countdownClock = CLOCK_PLAY_TIME;
			animatePointer(SJ13Table.BidCalls.get(SJ13Table.BidCalls.size() - 1).Seat, SJ13Table.dealerPlayer);

			dispHandler.removeCallbacksAndMessages(null);
			dispHandler.postDelayed(new Runnable() {
				public void run() {
					infoNotice.setText(getTableStateStr());

					dispHandler.removeCallbacksAndMessages(null);
					dispHandler.postDelayed(this, 500);
					dispTimer_Tick();
				}
			}, 1000);
		}
	}

	/**
	 * Shows the end-of-game popup with the result, a message and every seat's avatar and banner in
	 * ranking order; closing it starts the next game.
	 */
	private void showSummary(Activity context, String title, String message) {

		FrameLayout viewGroup = (FrameLayout) context.findViewById(R.id.summary);
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a root attaches the layout to that frame and returns the frame, so the
		// lookups below search inside it.
		View layout = vi.inflate(R.layout.activity_summary, viewGroup);

		// Creating the PopupWindow
		popupSummary = new PopupWindow(context);
		popupSummary.setContentView(layout);
		popupSummary.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupSummary.setBackgroundDrawable(new BitmapDrawable());
		popupSummary.setFocusable(true);

		final int OFFSET_X = 30;
		final int OFFSET_Y = 30;

		gameResult = (TextView) layout.findViewById(R.id.gameResult);
		gameResultText = (TextView) layout.findViewById(R.id.gameResultText);
		levels[0] = (TextView) layout.findViewById(R.id.rankt1);
		levels[1] = (TextView) layout.findViewById(R.id.rankt2);
		levels[2] = (TextView) layout.findViewById(R.id.rankt3);
		levels[3] = (TextView) layout.findViewById(R.id.rankt4);
		levels[4] = (TextView) layout.findViewById(R.id.rankt5);
		levels[5] = (TextView) layout.findViewById(R.id.rankt6);

		ranks[0] = (ImageView) layout.findViewById(R.id.rank1);
		ranks[1] = (ImageView) layout.findViewById(R.id.rank2);
		ranks[2] = (ImageView) layout.findViewById(R.id.rank3);
		ranks[3] = (ImageView) layout.findViewById(R.id.rank4);
		ranks[4] = (ImageView) layout.findViewById(R.id.rank5);
		ranks[5] = (ImageView) layout.findViewById(R.id.rank6);

		gameResult.setText(title);
		gameResultText.setText(message);

		int count = 0;
		// The arrays are filled by ranking position, so position 0 gets the avatar of the
		// top-ranked seat.
		for (SJ13Player p : SJ13Table.getPlayersByRanking()) {
			ranks[count].setImageDrawable(avatars[p.Seat].getDrawable());
			levels[count].setText(p.getBanner());
			count++;
		}

		// The popup opens 30 px from the top-left corner and fills the window.
		popupSummary.showAtLocation(layout, Gravity.NO_GRAVITY, OFFSET_X, OFFSET_Y);

		Button btnContinue = (Button) layout.findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				popupSummary.dismiss();
			}
		});

		// the next game starts when the summary is closed
		popupSummary.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				NewGame();
			}
		});

	}

	/**
	 * Fills the call-friend popup with suggested friend cards for the dealer, using the same rules
	 * as populateFriendCards but writing to the popup's slots and spinners.
	 */
	private void autoSelectFriends() { // the dealer auto-selects the friend cards
		SJ13Table.replacedBids = SJ13Table.getReplacedBids();

		// The first suggestion is a card outside the trump suit, first in its suit order and not
		// of the current rank, of which the dealer holds fewer than 4 copies.
		for (FrenchDeckCard card : SJ13Table.Piles.get(SJ13Table.dealerPlayer).getBestFriendCards(false).Cards) {
			if ((card.getActualSuite() != FrenchDeckCard.currentCard.getActualSuite()
					& SJ13Pile.orderInSuite(card) == 1 & card.rank != FrenchDeckCard.currentRank)) {
				int _seq = SJ13Table.Piles.get(SJ13Table.dealerPlayer).CountCard(card);
				if (_seq >= 4) {
					continue;
				}
				friend1card = card;
				friend1 = (ImageView) popupCallFriend.getContentView().findViewById(R.id.friend1);
				final Spinner spinner1 = (Spinner) popupCallFriend.getContentView().findViewById(R.id.spinner1);
				// The sequence spinner is set to copies held plus one, so a dealer holding 2
				// copies gets position 3.
				spinner1.setSelection(_seq + 1);
				int resID = getResources().getIdentifier(card.toName(), "drawable", getPackageName());
				friend1.setImageDrawable(getResources().getDrawable(resID));

				break; // auto populate 1st best card
			}
		}

		boolean _callSecondCard;
		// A second-card call is used only when the dealer is not the last replacer and at least
		// two replacing bids were made.
		if (SJ13Table.getLastReplacer() == SJ13Table.dealerPlayer) {
			_callSecondCard = false;
		} else {
			if (SJ13Table.replacedBids >= 2) {
				_callSecondCard = true;
			} else {
				_callSecondCard = false;
			}
		}

		for (FrenchDeckCard card : SJ13Table.Piles.get(SJ13Table.dealerPlayer).getBestFriendCards(_callSecondCard).Cards) {
			// Reads friend1card, so the first slot must already hold a card; the second card must
			// differ from it in rank value, and in second-card mode it need not be first in its
			// suit.
			if ((card.getRankValue() != this.friend1card.getRankValue()
					& card.getActualSuite() != FrenchDeckCard.currentCard.getActualSuite() & (SJ13Pile.orderInSuite(card) == 1 || _callSecondCard) & card.rank != FrenchDeckCard.currentRank)) {

				int _seq = SJ13Table.Piles.get(SJ13Table.dealerPlayer).CountCard(card);
				if (_seq >= 4) {
					continue;
				}

				friend2card = card;
				friend2 = (ImageView) popupCallFriend.getContentView().findViewById(R.id.friend2);
				final Spinner spinner2 = (Spinner) popupCallFriend.getContentView().findViewById(R.id.spinner2);
				// In second-card mode the spinner goes to position 4, otherwise to copies held
				// plus one.
				spinner2.setSelection(_callSecondCard ? 4 : _seq + 1);
				int resID = getResources().getIdentifier(card.toName(), "drawable", getPackageName());
				friend2.setImageDrawable(getResources().getDrawable(resID));
				break; // auto populate 1st best card
			}
		}

	}

	/**
	 * Builds and shows the call-friend popup; its card list uses fpickAdapter, and the slots,
	 * buttons and highlight animations all act on this popup, so it must exist before
	 * autoSelectFriends or setFriendCards run.
	 */
	private void showCallFriend(Activity context) {

		FrameLayout viewGroup = (FrameLayout) context.findViewById(R.id.callfriend);

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = vi.inflate(R.layout.activity_calling, viewGroup);

		// Creating the PopupWindow
		popupCallFriend = new PopupWindow(context);
		popupCallFriend.setContentView(layout);
		popupCallFriend.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupCallFriend.setFocusable(true);

		final int OFFSET_X = 30;
		final int OFFSET_Y = 30;

		popupCallFriend.showAtLocation(layout, Gravity.NO_GRAVITY, OFFSET_X, OFFSET_Y);

		HorizontalListView friendpick = (HorizontalListView) layout.findViewById(R.id.FriendPick11);
		// The pick list's widthPct is scaled to 70 percent of its default.
		friendpick.widthPct *= 0.7;
		friendpick.setAdapter(fpickAdapter);
		fpickAdapter.notifyDataSetChanged();

		// Slot 1 starts with the looping highlight as the first target.
		animateHightlightCard(0, 0);

		Button btnConfirm = (Button) layout.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnConfirm_Click();
			}
		});

		Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupCallFriend.dismiss();
			}
		});

		Button btnAutoSelect = (Button) layout.findViewById(R.id.btnAutoSelect);
		btnAutoSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autoSelectFriends();
			}
		});

		// The slot views are looked up again here because the pick adapter and autoSelectFriends
		// draw into these fields.
		friend1 = (ImageView) popupCallFriend.getContentView().findViewById(R.id.friend1);
		friend2 = (ImageView) popupCallFriend.getContentView().findViewById(R.id.friend2);
		friend1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Tapping a slot pulses the previously active slot once and makes the tapped slot
				// the target, which gets the static highlight 100 ms later.
				animateHightlightCard(fpickCounter, 1);

				fpickCounter = 0;
				pickHandler.postDelayed(new Runnable() {
					public void run() {
						animateHightlightCard(fpickCounter, 9);
					}
				}, 100); // 0.1 seconds

			}
		});

		friend2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				animateHightlightCard(fpickCounter, 1);

				fpickCounter = 1;

				pickHandler.postDelayed(new Runnable() {
					public void run() {
						animateHightlightCard(fpickCounter, 9);
					}
				}, 100); // 0.1 seconds
			}
		});

	}

	/**
	 * Blinks the alert notice; its text stays after the blink.
	 */
	private void animateAlertNotice() {
		Animation animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);

		this.alertNotice.startAnimation(animBlink);
	}

	/**
	 * Blinks the player notice and clears its text when the blink ends, so each notice shows only
	 * once.
	 */
	private void animatePlayerNotice() {
		Animation animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);

		this.playerNotice.startAnimation(animBlink);
		animBlink.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				playerNotice.setText("");
			}
		});
	}

	/**
	 * Pulses a seat's status icon only when the seat's status changed in the current round, or for
	 * the dealer while the round is still 0.
	 */
	private void animatePlayerStatusChange(int seat, int animType) {
		if (SJ13Table.Players.get(seat).roundChangeStatus == SJ13Table.currentRound || (seat == SJ13Table.dealerPlayer & SJ13Table.currentRound == 0)) {

			ImageView view = statuses[seat];
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.playerstatuschange);
			view.startAnimation(anim);
		}
	}

	/**
	 * Animates a friend slot in the call-friend popup: an even seq picks slot 1 and an odd one
	 * slot 2; type 0 loops, 1 to 3 plays once with that repeat count, 9 holds a static highlight
	 * and 10 clears it.
	 */
	private void animateHightlightCard(int seq, int animType) {
		FrameLayout view;
		if (seq % 2 == 0) {
			view = (FrameLayout) popupCallFriend.getContentView().findViewById(R.id.friend1frame);
		}

		else {
			view = (FrameLayout) popupCallFriend.getContentView().findViewById(R.id.friend2frame);
		}

		if (animType == 0) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.highlightcard);

			view.startAnimation(anim);

		} else if (animType <= 3 & animType >= 1) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.highlightcardonce);

			anim.setRepeatCount(animType);
			view.startAnimation(anim);

		} else if (animType == 9) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.highlightcardstatic);
			view.startAnimation(anim);

		} else if (animType == 10) {

			view.clearAnimation();
		}
	}

	/**
	 * Runs a card pose: 1 select, 2 unselect, 3 static selected, 4 static unselected, 5 select
	 * then unselect, and any other type the select animation; a milliSeconds of 0 or more replaces
	 * the resource duration and -1 keeps it.
	 */
	private void animateCard(final ImageView view, int animType, int milliSeconds) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.selectcard);

		if (animType == 1 & milliSeconds >= 0) {
			anim.setDuration(milliSeconds);
		}

		if (animType == 2) {
			anim = AnimationUtils.loadAnimation(this, R.anim.unselectcard);
			if (milliSeconds >= 0) {
				anim.setDuration(milliSeconds);
			}
		}

		if (animType == 3) {
			anim = AnimationUtils.loadAnimation(this, R.anim.selectcardstatic);

			if (milliSeconds >= 0) {
				anim.setDuration(milliSeconds);
			}
		}

		if (animType == 4) {
			anim = AnimationUtils.loadAnimation(this, R.anim.unselectcardstatic);
			if (milliSeconds >= 0) {
				anim.setDuration(milliSeconds);
			}
		}

		if (animType == 5) {
			anim = AnimationUtils.loadAnimation(this, R.anim.selectunselectcard);
			if (milliSeconds >= 0) {
				anim.setDuration(milliSeconds);
			}
		}

		// The view is made visible when the pose ends.
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
		});
		view.startAnimation(anim);
	}

	/**
	 * Confirms the call-friend choices: it reads both spinners, rejects a sequence at position 0
	 * or an empty slot with a message, and otherwise stores both friend cards and starts play.
	 */
	void setFriendCards() {

		final Spinner spinner1 = (Spinner) popupCallFriend.getContentView().findViewById(R.id.spinner1);
		friend1seq = spinner1.getSelectedItemPosition();

		final Spinner spinner2 = (Spinner) popupCallFriend.getContentView().findViewById(R.id.spinner2);
		friend2seq = spinner2.getSelectedItemPosition();

		// Position 0 of a spinner stands for no sequence chosen, so it counts as missing.
		if (friend1seq == 0 || friend2seq == 0 || friend1card == null || friend2card == null) {
			showMessage(getResources().getString(R.string.callfriend), getResources().getString(R.string.error_friendseq));
		} else {
			SJ13Table.FriendCards.get(0).Card = friend1card;
			SJ13Table.FriendCards.get(0).Seq = friend1seq;
			SJ13Table.FriendCards.get(1).Card = friend2card;
			SJ13Table.FriendCards.get(1).Seq = friend2seq;

			popupCallFriend.dismiss();

			// Playing is set before invokeNextPlay, so the dealer's turn starts under play rules.
			SJ13Table.tableState = SJ13TableState.Playing;
			friendInfoChangeListener.onVariableChanged(SJ13Table._opponentPoints);
			invokeNextPlay();
		}
	}

	void btnConfirm_Click() {
		this.setFriendCards();
	}

	/**
	 * Picks both friend cards for a computer dealer and writes them straight into SJ13Table; each
	 * friend pile holds as many copies of the card as its sequence number.
	 */
	private void populateFriendCards() {
		SJ13Table.replacedBids = SJ13Table.getReplacedBids();

		for (FrenchDeckCard card : SJ13Table.Piles.get(SJ13Table.dealerPlayer).getBestFriendCards(false).Cards) {
			if ((card.getActualSuite() != FrenchDeckCard.currentCard.getActualSuite()
					& SJ13Pile.orderInSuite(card) == 1 & card.rank != FrenchDeckCard.currentRank)) {
				// For example a dealer holding 1 copy calls sequence 2 and puts 2 copies in friend
				// pile 0; holding 4 or more skips the card.
				int _seq = SJ13Table.Piles.get(SJ13Table.dealerPlayer).CountCard(card);

				if (_seq >= 4) {
					continue;
				}
				SJ13Table.FriendPiles.get(0).Cards.clear();
				for (int j = 0; j < _seq + 1; j++) {
					SJ13Table.FriendPiles.get(0).Cards.add(card);
				}
				SJ13Table.FriendCards.get(0).Seq = _seq + 1;
				// Cnt 0 and Seat -1 mark the friend as not yet revealed.
				SJ13Table.FriendCards.get(0).Cnt = 0;
				SJ13Table.FriendCards.get(0).Card = card;
				SJ13Table.FriendCards.get(0).Seat = -1;
				break; // auto populate 1st best card
			}
		}

		boolean _callSecondCard;
		if (SJ13Table.getLastReplacer() == SJ13Table.dealerPlayer) {
			_callSecondCard = false;
		} else {
			if (SJ13Table.replacedBids >= 2) {
				_callSecondCard = true;
			} else {
				_callSecondCard = false;
			}
		}

		for (FrenchDeckCard card : SJ13Table.Piles.get(SJ13Table.dealerPlayer).getBestFriendCards(_callSecondCard).Cards) {
			if ((card.getRankValue() != SJ13Table.FriendCards.get(0).Card.getRankValue()
					& card.getActualSuite() != FrenchDeckCard.currentCard.getActualSuite() & (SJ13Pile.orderInSuite(card) == 1 || _callSecondCard) & card.rank != FrenchDeckCard.currentRank)) {

				int _seq = SJ13Table.Piles.get(SJ13Table.dealerPlayer).CountCard(card);
				if (_seq >= 4) {
					continue;
				}

				SJ13Table.FriendPiles.get(1).Cards.clear();
				for (int j = 0; j < _seq + 1; j++) {
					SJ13Table.FriendPiles.get(1).Cards.add(card);
				}
				// In second-card mode the second friend is always sequence 4.
				SJ13Table.FriendCards.get(1).Seq = _callSecondCard ? 4 : _seq + 1;
				SJ13Table.FriendCards.get(1).Cnt = 0;
				SJ13Table.FriendCards.get(1).Card = card;
				SJ13Table.FriendCards.get(1).Seat = -1;

				break; // auto populate 1st best card
			}
		}

	}

	/**
	 * Closes pre-bidding when a bid exists: on the first game the last bidder becomes dealer; the
	 * dealer then takes the replace pile and buries, by hand for a manual user dealer and
	 * automatically otherwise, before second-round bidding starts.
	 */
	private void postPreBiddingTasks() {
		if (SJ13Table.BidCards.size() > 0) {
			isBidContinue = false;
			// the first game's dealer is the last pre-bidder
			if (SJ13Table.gameCount <= 1) {
				// Only the first game chooses the dealer by pre-bid; later games keep the dealer
				// set by postGameTasks.
				SJ13Table.setDealer(SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Seat);
				animatePlayerStatusChange(SJ13Table.dealerPlayer, 0);
				alertNotice.setText(String.format(getResources().getString(R.string.setdealer), SJ13Table.dealerPlayer + 1));
				animateAlertNotice();

				statusesChangeListener.onVariableChanged(SJ13Table._opponentPoints);
			}

			SJ13Table.tableState = SJ13TableState.Burying;
			SJ13Table.BidCalls.clear(); // for 2nd round of bidding
			infoNotice.setText(R.string.dealerburying);

			final boolean _bid = true;
			// A manual user dealer gets the replace cards and the bury controls, with bidding
			// paused until buryByUser.
			if (!SJ13Table.Players.get(5).Auto & SJ13Table.dealerPlayer == 5) {
				claimCards(5);

				SJ13Table.tableState = SJ13TableState.Burying;
				SJ13Table.BidCalls.add(new SJ13Table.BidCall(SJ13Table.dealerPlayer, _bid, 0));
				SJ13Table.currentBidder = SJ13Table.dealerPlayer;
				isBidContinue = false;
				// countdownPlay -1 and the removed ticker mean the timer never acts while the user
				// buries.
				countdownPlay = -1;
				replaceAdapter.notifyDataSetChanged();
				dispHandler.removeCallbacksAndMessages(null);

				updateButtonLayout();

			} else {
				// auto replace
				if (SJ13Table.dealerPlayer < 0) {
					// Falls back to seat 0 when no dealer was set.
					SJ13Table.setDealer(0);
				}
				// claimBury both claims and buries for a computer or automatic dealer, so bidding
				// can start one second later.
				claimBury(SJ13Table.dealerPlayer);

				SJ13Table.tableState = SJ13TableState.Bidding;
				SJ13Table.BidCalls.add(new SJ13Table.BidCall(SJ13Table.dealerPlayer, _bid, 0));
				SJ13Table.currentBidder = SJ13Table.dealerPlayer;

				dtCounterStart = new Date();
				countdownPlay = 2;
				countdownClock = CLOCK_PLAY_TIME;

				counterChangeListener.onVariableChanged(countdownClock);

				animatePointer((SJ13Table.BidCalls.size() == 0 ? SJ13Table.dealerPlayer : SJ13Table.BidCalls.get(SJ13Table.BidCalls.size() - 1).Seat), SJ13Table.dealerPlayer);

				dispHandler.removeCallbacksAndMessages(null);
				dispHandler.postDelayed(new Runnable() {
					public void run() {
						isBidContinue = true;
						dtCounterStart = new Date();
						infoNotice.setText(R.string.bidding);
						invokeNextBid();
					}
				}, 1000); // 1 second

			}
		}
	}

	/**
	 * Moves every replace card face up into a seat's hand and empties the replace pile; for the
	 * user it also preselects those cards for burying, enters Burying and scrolls the hand to its
	 * end.
	 */
	public void claimCards(int _seat) {
		if (SJ13Table.ReplacePile.size() > 0) {

			SJ13Pile selection = new SJ13Pile(new ArrayList<FrenchDeckCard>());

			selection.copyFrom(SJ13Table.ReplacePile);

			for (FrenchDeckCard item : selection.Cards) {
				if (item.Reversed) {
					item.reverse();
				}

				SJ13Table.Piles.get(_seat).Cards.add(item);
				// The hand is marked unsorted, which hides the bury button until the user sorts.
				SJ13Table.Piles.get(_seat).isSorted = false;

			}

			SJ13Table.ReplacePile.Cards.clear();

			if (_seat == 5) {
				for (FrenchDeckCard item : SJ13Table.Piles.get(_seat).Cards) {
					item.selected = false;
				}

				// preselect the claimed cards in the user's hand
				for (FrenchDeckCard item : selection.Cards) {
					// Each claimed card selects the last unselected hand card of equal rank value;
					// since claimed cards were appended, the scan from the end finds them first.
					for (int i = SJ13Table.Piles.get(_seat).size() - 1; i >= 0; i--) {
						if (SJ13Table.Piles.get(_seat).Cards.get(i).getRankValue() == item.getRankValue()
								& !SJ13Table.Piles.get(_seat).Cards.get(i).selected) {
							SJ13Table.Piles.get(_seat).Cards.get(i).selected = true;
							break;
						}
					}
				}

				SJ13Table.userHasControl = true;
				isSystemSelectedCards = true;
				SJ13Table.tableState = SJ13TableState.Burying;

				updateButtonLayout();

				// For dealer 0 the from-seat is -1 under Java's remainder, which animatePointer
				// maps to 0 degrees.
				animatePointer((SJ13Table.dealerPlayer - 1) % 6, _seat);

				// The ticker is stopped so burying has no time limit.
				dispHandler.removeCallbacksAndMessages(null);

				final TextView counter = (TextView) findViewById(R.id.counter);
				counter.setText("+");
				counter.postDelayed(new Runnable() {
					public void run() {
						final TextView counter = (TextView) findViewById(R.id.counter);
						counter.setText("+");

					}
				}, 1000); // 1 second

				handpile = (HorizontalListView) findViewById(R.id.HandPile6);
				handpile.removeCallbacks(null);
				handpile.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Scrolls to the end of the hand, where the claimed cards were appended.
						handpile.scrollToX(2100);
					}
				}, 10);

			} else {
				// Computer seats start with nothing selected, so buryByPlayer chooses the cards.
				for (FrenchDeckCard item : SJ13Table.Piles.get(_seat).getSelectedCards().Cards) {
					item.selected = false;
				}

				wasteAdapter.notifyDataSetChanged();
				handAdapter.notifyDataSetChanged();

			}

		}

	}

	/**
	 * Claims the replace pile for a 35-card hand and then buries through buryByPlayer, except for
	 * a manual user at seat 5, who returns early to bury by hand; on the first game it also makes
	 * sure a dealer is set.
	 */
	private void claimBury(int _seat) {
		if (SJ13Table.Piles.get(_seat).size() > 0) {
			SJ13Table.Piles.get(_seat).getSelectedCards();
			if (SJ13Table.Piles.get(_seat).size() == 35) {
				claimCards(_seat);

				// the user buries manually
				if (!SJ13Table.Players.get(5).Auto & _seat == 5) {
					dispHandler.removeCallbacksAndMessages(null);
					handAdapter.notifyDataSetChanged();
					replaceFrame.setVisibility(View.INVISIBLE);

					replaceAdapter.notifyDataSetChanged();
					return;
				}
			}
		}

		// Burying runs even when nothing was claimed here, for a hand already holding the replace
		// cards.
		buryByPlayer(_seat);

		// On the first game without a Dealer status, the last bidder, or seat 0 when nobody bid,
		// becomes dealer.
		if (SJ13Table.gameCount == 1) {
			boolean _dealerFound;
			_dealerFound = false;

			for (SJ13Player g : SJ13Table.Players) {
				if (g.Status == SJ13PlayerStatus.Dealer) {
					_dealerFound = true;
					break;
				}
			}
			if (!_dealerFound) {
				if (SJ13Table.BidCards.size() > 0) {
					SJ13Table.setDealer(SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Seat);
				} else {
					SJ13Table.setDealer(0);
				}
			}
		}
	}

	/**
	 * Moves a seat's selected cards to the replace pile; with 41 cards and nothing selected the
	 * player chooses them first, and only an empty selection or exactly enough cards to fill six
	 * is accepted.
	 */
	private void buryByPlayer(int _seat) {
		if (SJ13Table.Piles.get(_seat).size() > 0) {

			// 41 cards is a 35-card hand plus the six claimed replace cards.
			if (SJ13Table.Piles.get(_seat).size() == 41 & SJ13Table.Piles.get(_seat).getSelectedCards().size() == 0) {
				SJ13Table.Players.get(_seat).selectReplaceCards();
				// A manual player's chosen cards stay selected for the user to confirm, so the
				// method stops here.
				if (!SJ13Table.Players.get(_seat).Auto) {
					return;
				}
			}

			SJ13Pile selection = new SJ13Pile();
			selection.copyFrom(SJ13Table.Piles.get(_seat).getSelectedCards());

			// For example 6 selected with an empty replace pile proceeds, 3 selected returns, and
			// 7 selected returns because 0 + 7 exceeds 6.
			if (selection.size() > 0 & selection.size() < 6 ||
					SJ13Table.ReplacePile.size() + selection.size() > 6) {
				return;
			}

			for (FrenchDeckCard item : selection.Cards) {
				SJ13Table.Piles.get(_seat).removeCard(item, 1);
				// New card objects go into the replace pile, so hand card flags such as selected
				// are not shared with it.
				SJ13Table.ReplacePile.Cards.add(new FrenchDeckCard(item.rank, item.suite));

				// a full replace pile is face down for others, face up for the user
				if (SJ13Table.ReplacePile.size() == 6) {
					if (_seat != 5) {
						for (FrenchDeckCard x : SJ13Table.ReplacePile.Cards) {
							if (x.Reversed == false) {
								x.reverse();
							}
						}
					} else {
						for (FrenchDeckCard x : SJ13Table.ReplacePile.Cards) {
							if (x.Reversed == true) {
								x.reverse();
							}
						}
					}
				}
			}
			replaceFrame.setVisibility(View.VISIBLE);
			replaceAdapter.notifyDataSetChanged();

			for (FrenchDeckCard item : SJ13Table.Piles.get(_seat).Cards) {
				item.selected = false;
			}
		}
		// Reached on every path that does not return early, including an empty hand, and it moves
		// the table on to Bidding.
		SJ13Table.tableState = SJ13TableState.Bidding;
	}

	/**
	 * True once more whole seconds than countdownPlay have passed; toSeconds truncates, so
	 * countdownPlay 2 fires from 3 s and 0 from 1 s, and a negative value never fires.
	 */
	private boolean countdownTriggered() {
		int diff = (int) TimeUnit.MILLISECONDS.toSeconds((new Date().getTime() - dtCounterStart.getTime()));
		return countdownPlay >= 0 & diff > countdownPlay;
	}

	/**
	 * One tick of the game ticker: it updates the clock, pulses it near the end and hands over to
	 * playTimer_Tick once the countdown runs out.
	 */
	private void dispTimer_Tick() {
		// Whole seconds elapsed are taken from 30.5 and truncated, so 12.3 s gives 18, 0 s gives
		// 30, and 31 s gives 0.
		countdownClock = (int) (30.5 - ((new Date().getTime() - dtCounterStart.getTime()) / 1000));
		counterChangeListener.onVariableChanged(countdownClock);

		if (countdownClock <= CLOCK_WARN_TIME) {
			Animation animScale = AnimationUtils.loadAnimation(this, R.anim.scalepointer);
			FrameLayout clockframe = (FrameLayout) findViewById(R.id.clockframe);
			clockframe.startAnimation(animScale);
		}

		dispTickCount++;

		if (countdownTriggered()) {

			// Control and the countdown are turned off before playTimer_Tick, so one expiry
			// triggers a single computer move until a new countdown is set.
			SJ13Table.userHasControl = false;
			countdownPlay = -1;
			playTimer_Tick();

		}

	}

	/**
	 * Converts dp to whole pixels; for example 10 dp at density 2.0 gives 20 px.
	 */
	private int getPxFromDp(int dp_value) {
		final float scale = getBaseContext().getResources().getDisplayMetrics().density;

		return (int) (dp_value * scale);

	}

	/**
	 * With nothing selected, Dispense first suggests cards; with a selection it plays them.
	 */
	void btnDispense_Click() {
		if (SJ13Table.Piles.get(5).getSelectedCards().size() == 0) {
			selectUserCards();
		} else {
			dispenseByUser();
		}
	}

	/**
	 * Toggles between suggesting cards and clearing the selection.
	 */
	void btnSelect_Click() {
		if (SJ13Table.Piles.get(5).getSelectedCards().size() == 0) {
			selectUserCards();
		} else {
			unSelectUserCards();
		}
	}

	/**
	 * Selects a suggested play in the user's hand, a lead or a follow depending on who led, and
	 * scrolls the hand to the leftmost selected card.
	 */
	private void selectUserCards() {
		SJ13Pile candidatePile = new SJ13Pile();
		// Starts at the last index, so with no suggestion the scroll goes toward the end of the
		// hand.
		int lowIndex = SJ13Table.Piles.get(5).size() - 1;

		if (SJ13Table.leadPlayer == 5 & SJ13Table.currentPlayer == 5) {
			for (SJ13Pile _pile : SJ13Table.WastePiles) {
				_pile.clear();
			}

			// A lead suggestion clears the waste piles first, as a real lead would.
			candidatePile = SJ13Pile.dispenseLeadCards();
		} else if (SJ13Table.leadPlayer != 5 & SJ13Table.currentPlayer == 5) {
			candidatePile = SJ13Table.Piles.get(5).dispenseCards(SJ13Table.PlayPiles.get(SJ13Table.leadPlayer));
		}

		// Cards are suggested only when there is a candidate and nothing is selected yet.
		if (candidatePile.size() > 0 & SJ13Table.Piles.get(5).getSelectedCards().size() == 0) {
			boolean _isAuto = SJ13Table.Players.get(5).Auto;
			// An automatic user in play gets the full countdown back after the suggestion.
			if (SJ13Table.tableState == SJ13TableState.Playing & _isAuto) {
				countdownPlay = USER_PLAY_TIME;
			}
			// select the suggested cards in the hand and remember the leftmost one
			for (FrenchDeckCard card : candidatePile.Cards) {
				// Each suggested card selects the first unselected hand card of the same rank
				// value.
				for (FrenchDeckCard handCard : SJ13Table.Piles.get(5).Cards) {
					if (card.getRankValue() == handCard.getRankValue() & !handCard.selected) {
						handCard.selected = true;
						if (SJ13Table.Piles.get(5).Cards.indexOf(handCard) < lowIndex) {
							lowIndex = SJ13Table.Piles.get(5).Cards.indexOf(handCard);
						}
						break;
					}
				}
			}

		}

		handAdapter.notifyDataSetChanged();

		// For example with lowIndex 10, widthPct 0.4 and a list 100 px high, the scroll goes to 10
		// * 0.4 * 0.625 * 100 = 250.
		int toPos = (int) (lowIndex * handpile.widthPct * 0.625 * handpile.getMeasuredHeight());

		handpile.scrollTo(toPos);
		updateButtonLayout();
	}

	/**
	 * Bid button handler for seat 5: the first press with nothing selected preselects the
	 * suggested bid cards; a press with a selection checks the cards against the last bid and
	 * records the bid, claiming the replace pile in second-round bidding.
	 */
	private void BidByUser() {
		int _lastbidcards;
		if (SJ13Table.BidCards.size() == 0) {
			_lastbidcards = 0;
		} else {
			_lastbidcards = SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Cnt;
		}

		SJ13Pile _bidpile = new SJ13Pile();
		SJ13Pile _lastbidpile = new SJ13Pile();

		int _bidcards = 0;

		// The button does nothing unless seat 5 is the current bidder.
		if (SJ13Table.currentBidder != 5) {

		} else if (SJ13Table.Piles.get(5).Cards.size() > 35) {
			// A user still holding more than 35 cards has to bury before bidding.
			isBidContinue = false;
			showMessage("Error", "你还没下底牌。");
		} else if (SJ13Table.tableState != SJ13TableState.PreBidding & SJ13Table.tableState != SJ13TableState.Bidding) {
			isBidContinue = false;
		} else {
			SJ13Pile selection = SJ13Table.Piles.get(5).getSelectedCards();
			if (selection.size() == 0) {
				// nothing selected: preselect the suggested bid cards
				if (SJ13Table.BidCards.size() > 0) {
					// The suggested cards come from the first-game rule only in the first game's
					// pre-bidding.
					_bidcards = SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Cnt;
				}

				if (SJ13Table.gameCount == 1 & SJ13Table.tableState == SJ13TableState.PreBidding) {
					_bidpile = SJ13Table.Piles.get(5).getBidCards(false);
				} else {
					_bidpile = SJ13Table.Piles.get(5).getBidCards(true);
				}

				if (_bidpile.size() > 0) {
					_bidcards = 0;
					for (FrenchDeckCard _card : _bidpile.Cards) {
						for (FrenchDeckCard handCard : SJ13Table.Piles.get(5).Cards) {
							if (handCard.getRankValue() == _card.getRankValue() & !handCard.selected) {
								handCard.selected = true;
								_bidcards++;
								break;
							}
						}
						// The outer loop stops once as many hand cards are selected as the
						// suggestion holds.
						if (!(_bidcards == _bidpile.size())) {
							continue;
						}
						break;
					}
					// The suggestion is only selected, not bid; a second press with it selected
					// places the bid.
					handAdapter.notifyDataSetChanged();
					return;
				}
				isBidContinue = false;
				return;
			}

			// only cards of one rank that are the current rank or jokers can bid
			_bidcards = 0;
			// Every selected card must share the first card's rank value and be the current rank
			// or a joker; any other card rejects the whole bid.
			for (FrenchDeckCard card : selection.Cards) {
				if ((card.getRankValue() == selection.get(0).getRankValue() &
						(card.rank == SJ13Table.currentRank || card.suite == Suite.Joker))) {
					_bidpile.Cards.add(card);
				} else {
					isBidContinue = false;
					return;
				}
			}

			if (_bidpile.size() > 0) {

				boolean _bidAccepted = false;

				// When the user already holds the last bid, the acceptance checks are skipped and
				// the bid is still recorded below.
				if (SJ13Table.BidCards.size() == 0 || SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Seat != 5) {

					_lastbidpile.clear();

					// separate a new bid of the same rank from the previous one
					if (SJ13Table.WastePiles.get(5).Cards.size() > 0) {
						if (SJ13Table.WastePiles.get(5).Cards.get(SJ13Table.WastePiles.get(5).size() - 1).getRankValue() == _bidpile.Cards.get(0).getRankValue()) {
							// A face-down placeholder card separates a new bid from an earlier one
							// of the same rank value in the user's waste pile.
							FrenchDeckCard dummy = new FrenchDeckCard(Rank.Two, Suite.Club);
							dummy.Reversed = true;
							SJ13Table.WastePiles.get(5).Cards.add(dummy);
						}
					}

					for (FrenchDeckCard item : _bidpile.Cards) {
						_lastbidpile.Cards.add(item);
						SJ13Table.WastePiles.get(5).Cards.add(item);
					}
					_bidcards = _bidpile.size();

					boolean _isHigherSuite = true;
					if (SJ13Table.BidCards.size() != 0) {
						_isHigherSuite = _bidpile.get(0).suite.ordinal() > SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Card.suite.ordinal();
					}
					boolean _isLowerSuite = true;
					if (SJ13Table.BidCards.size() != 0) {
						_isLowerSuite = _bidpile.get(0).suite.ordinal() < SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Card.suite.ordinal();
					}

					// Accepted when: two or more non-jokers of a higher suit with at least the
					// last count; two or more of a lower suit with more cards; one non-joker as
					// the very first bid; or three or more jokers with at least the last count;
					// for example a lone card on an empty table qualifies.
					if ((_bidcards >= 2 & _bidcards >= _lastbidcards &
							_isHigherSuite &
							_bidpile.get(0).suite != Suite.Joker) ||
							(_bidcards >= 2 &
									_bidpile.get(0).suite != Suite.Joker &
									_isLowerSuite &
									_bidcards > _lastbidcards) || (_bidcards == 1 &
											_bidpile.get(0).suite != Suite.Joker &
											SJ13Table.BidCards.size() == 0 &
											_bidcards > _lastbidcards)
							|| (_bidcards >= 3 &
									_bidpile.get(0).suite == Suite.Joker &
									_bidcards >= _lastbidcards)) {
						_bidAccepted = true;
					}

					if (_bidAccepted) {

						SJ13Table.BidCalls.add(new SJ13Table.BidCall(5, true, _bidcards));

						for (FrenchDeckCard g : SJ13Table.Piles.get(5).Cards) {
							if (g.selected) {
								g.selected = false;
							}
						}
						handAdapter.notifyDataSetChanged();
						wasteAdapter.notifyDataSetChanged();
					} else {
						// A rejected bid clears the user's waste pile, including cards of earlier
						// bids shown there.
						isBidContinue = false;
						SJ13Table.WastePiles.get(5).clear();
						return;
					}
				}

				if (_bidpile.size() > 0) {
					// The lead bid pile holds exactly the cards of the new bid.
					SJ13Table.LeadBidPile.Cards.clear();
					for (int j = 0; j < _bidcards; j++) {
						SJ13Table.LeadBidPile.Cards.add(_bidpile.get(j));
					}

				}

				// A second-round bid of two or more cards replaces the bid: the user takes the
				// replace pile at once and then buries by hand while only the state text
				// refreshes.
				if (_bidcards > 1 & SJ13Table.tableState == SJ13TableState.Bidding) {

					SJ13Table.setBidCard(5, _bidcards, _bidpile.get(0), true);

					claimCards(5); // replace pile cleared
					dispHandler.removeCallbacksAndMessages(null);
					dtCounterStart = new Date();
					countdownClock = CLOCK_PLAY_TIME;

					replaceAdapter.notifyDataSetChanged();

					dispHandler.removeCallbacksAndMessages(null);

					dispHandler.postDelayed(new Runnable() {
						public void run() {
							infoNotice.setText(getTableStateStr());

							dispHandler.removeCallbacksAndMessages(null);
							dispHandler.postDelayed(this, 1000);
						}
					}, 1000);
				}

				// Pre-bids are recorded without the replace flag, and the next bidder is asked
				// below.
				if ((SJ13Table.tableState == SJ13TableState.PreBidding)) {
					SJ13Table.setBidCard(5, _bidcards, _bidpile.get(0), false);
				}
			}
			dtCounterStart = new Date();

			countdownClock = CLOCK_PLAY_TIME;

			// A refresh-only ticker follows; in pre-bidding invokeNextBid replaces it with the
			// counting one.
			dispHandler.removeCallbacksAndMessages(null);
			dispHandler.postDelayed(new Runnable() {
				public void run() {
					infoNotice.setText(getTableStateStr());

					dispHandler.removeCallbacksAndMessages(null);
					dispHandler.postDelayed(this, 1000);
				}
			}, 1000);

			if (SJ13Table.tableState == SJ13TableState.PreBidding) {
				isBidContinue = true;

				dtCounterStart = new Date();
				invokeNextBid();
			}
		}
	}

	void btnSkip_Click() {
		if (SJ13Table.Piles.get(5).getSelectedCards().size() == 0) {
			skipBidByUser();
		} else {
			unSelectUserCards();
		}
	}

	/**
	 * Records a pass for the user, only with 35 or fewer cards during a bidding phase, and adds
	 * the call only when the user's call is not already the latest.
	 */
	private void skipBidByUser() {

		if (SJ13Table.Piles.get(5).size() <= 35 && (SJ13Table.tableState == SJ13TableState.PreBidding || SJ13Table.tableState == SJ13TableState.Bidding)) {
			if (SJ13Table.BidCalls.size() == 0) {
				SJ13Table.BidCalls.add(new SJ13Table.BidCall(5, false, 0));
			} else if (!(SJ13Table.BidCalls.get(SJ13Table.BidCalls.size() - 1).Seat == 5)) {
				SJ13Table.BidCalls.add(new SJ13Table.BidCall(5, false, 0));
			}

			isBidContinue = true;

			invokeNextBid();
		}
	}

	private void unSelectUserCards() {
		for (FrenchDeckCard item : SJ13Table.Piles.get(5).getSelectedCards().Cards) {
			item.selected = false;
		}

		handAdapter.notifyDataSetChanged();
		updateButtonLayout();
	}

	/**
	 * Turns the turn pointer between seat angles: 0 is 315, 1 is 270, 2 is 225, 3 is 145, 4 is 90,
	 * 5 is 45 and anything else 0 degrees; it also highlights the avatar of the seat to move.
	 */
	private void animatePointer(int fromSeat, int toSeat) {
		float fromPos, toPos;
		fromPos = fromSeat == 0 ? 315f :
				fromSeat == 1 ? 270f :
						fromSeat == 2 ? 225f :
								fromSeat == 3 ? 145f :
										fromSeat == 4 ? 90f : fromSeat == 5 ? 45f
												: 0f;

		toPos = toSeat == 0 ? 315f :
				toSeat == 1 ? 270f :
						toSeat == 2 ? 225f :
								toSeat == 3 ? 145f :
										toSeat == 4 ? 90f : toSeat == 5 ? 45f
												: 0f;
		// Java's remainder keeps the sign, so 360 is added only when the target is 180 or more
		// degrees ahead; seat 5 to seat 0 (45 to 315) becomes 405 to 315, a 90-degree turn back.
		if ((toPos - fromPos) % 360f >= 180f) {
			fromPos += 360f;
		}

		ImageView pointer = (ImageView) findViewById(R.id.pointer);
		Animation anim = new RotateAnimation(fromPos,
				toPos,
				Animation.RELATIVE_TO_SELF,
				0.5f,
				Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(200L);
		// fillAfter keeps the pointer at its final angle after the 200 ms turn.
		anim.setFillAfter(true);

		pointer.startAnimation(anim);

		// highlight the avatar of the seat to move
		Animation animAvatar = AnimationUtils.loadAnimation(this, R.anim.highlightcard);
		// Only the avatar of the seat to move keeps the highlight; every other avatar frame is
		// cleared.
		for (int i = 0; i < 6; i++) {
			if (toSeat == i) {
				avatarframe[i].startAnimation(animAvatar);
			} else {
				avatarframe[i].clearAnimation();
			}
		}
	}

	/**
	 * Turns the winner pointer with the same seat angles and wrap rule as animatePointer.
	 */
	private void animatewinPointer(int fromSeat, int toSeat) {
		float fromPos, toPos;
		fromPos = fromSeat == 0 ? 315f :
				fromSeat == 1 ? 270f :
						fromSeat == 2 ? 225f :
								fromSeat == 3 ? 145f :
										fromSeat == 4 ? 90f : fromSeat == 5 ? 45f
												: 0f;

		toPos = toSeat == 0 ? 315f :
				toSeat == 1 ? 270f :
						toSeat == 2 ? 225f :
								toSeat == 3 ? 145f :
										toSeat == 4 ? 90f : toSeat == 5 ? 45f
												: 0f;
		if ((toPos - fromPos) % 360f >= 180f) {
			fromPos = fromPos + 360f;
		}

		Animation anim = new RotateAnimation(fromPos,
				toPos,
				Animation.RELATIVE_TO_SELF,
				0.5f,
				Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(200L);
		anim.setFillAfter(true);

		winpointer.startAnimation(anim);

	}

	/**
	 * Saves every seat's level, round and avatar plus the dealer and game count to the activity's
	 * preferences; commit writes them before it returns.
	 */
	private void writeSettings() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("p0Level", SJ13Table.Players.get(0).Level);
		editor.putInt("p1Level", SJ13Table.Players.get(1).Level);
		editor.putInt("p2Level", SJ13Table.Players.get(2).Level);
		editor.putInt("p3Level", SJ13Table.Players.get(3).Level);
		editor.putInt("p4Level", SJ13Table.Players.get(4).Level);
		editor.putInt("p5Level", SJ13Table.Players.get(5).Level);

		editor.putInt("p0Round", SJ13Table.Players.get(0).Round);
		editor.putInt("p1Round", SJ13Table.Players.get(1).Round);
		editor.putInt("p2Round", SJ13Table.Players.get(2).Round);
		editor.putInt("p3Round", SJ13Table.Players.get(3).Round);
		editor.putInt("p4Round", SJ13Table.Players.get(4).Round);
		editor.putInt("p5Round", SJ13Table.Players.get(5).Round);

		editor.putString("p0Avatar", SJ13Table.Players.get(0).avatarSource);
		editor.putString("p1Avatar", SJ13Table.Players.get(1).avatarSource);
		editor.putString("p2Avatar", SJ13Table.Players.get(2).avatarSource);
		editor.putString("p3Avatar", SJ13Table.Players.get(3).avatarSource);
		editor.putString("p4Avatar", SJ13Table.Players.get(4).avatarSource);
		editor.putString("p5Avatar", SJ13Table.Players.get(5).avatarSource);
		editor.putInt("dealer", SJ13Table.dealerPlayer);
		editor.putInt("gameCount", SJ13Table.gameCount);

		editor.commit();
	}

	/**
	 * Loads the saved settings: levels default to 2, rounds are raised to at least 1, avatars are
	 * replaced only when a stored string is found, and the dealer defaults to seat 0.
	 */
	private void readSettings() {
		SJ13Table.Players.get(0).Level = preferences.getInt("p0Level", 2);
		SJ13Table.Players.get(1).Level = preferences.getInt("p1Level", 2);
		SJ13Table.Players.get(2).Level = preferences.getInt("p2Level", 2);
		SJ13Table.Players.get(3).Level = preferences.getInt("p3Level", 2);
		SJ13Table.Players.get(4).Level = preferences.getInt("p4Level", 2);
		SJ13Table.Players.get(5).Level = preferences.getInt("p5Level", 2);

		SJ13Table.Players.get(0).Round = Math.max(preferences.getInt("p0Round", 1), 1);
		SJ13Table.Players.get(1).Round = Math.max(preferences.getInt("p1Round", 1), 1);
		SJ13Table.Players.get(2).Round = Math.max(preferences.getInt("p2Round", 1), 1);
		SJ13Table.Players.get(3).Round = Math.max(preferences.getInt("p3Round", 1), 1);
		SJ13Table.Players.get(4).Round = Math.max(preferences.getInt("p4Round", 1), 1);
		SJ13Table.Players.get(5).Round = Math.max(preferences.getInt("p5Round", 1), 1);

		if (preferences.getString("p0Avatar", "") != "") {
			SJ13Table.Players.get(0).avatarSource = preferences.getString("p0Avatar", "");
		}
		if (preferences.getString("p1Avatar", "") != "") {
			SJ13Table.Players.get(1).avatarSource = preferences.getString("p1Avatar", "");
		}
		if (preferences.getString("p2Avatar", "") != "") {
			SJ13Table.Players.get(2).avatarSource = preferences.getString("p2Avatar", "");
		}
		if (preferences.getString("p3Avatar", "") != "") {
			SJ13Table.Players.get(3).avatarSource = preferences.getString("p3Avatar", "");
		}
		if (preferences.getString("p4Avatar", "") != "") {
			SJ13Table.Players.get(4).avatarSource = preferences.getString("p4Avatar", "");
		}
		if (preferences.getString("p5Avatar", "") != "") {
			SJ13Table.Players.get(5).avatarSource = preferences.getString("p5Avatar", "");
		}

		// setDealer is called even with the default 0, so a first launch starts with seat 0 as
		// dealer.
		SJ13Table.setDealer(preferences.getInt("dealer", 0));
		SJ13Table.gameCount = preferences.getInt("gameCount", 1);
	}

	/**
	 * Clears the selection and sorts the hands by suit once; claimCards marks the hand unsorted
	 * again.
	 */
	void btnSort_Click() {
		for (FrenchDeckCard item : SJ13Table.Piles.get(5).getSelectedCards().Cards) {
			item.selected = false;
		}

		if (SJ13Table.Piles.get(5).isSorted == false) {
			SJ13Table.sortBySuite();
			SJ13Table.Piles.get(5).isSorted = true;
		}

		handAdapter.notifyDataSetChanged();
	}

	void btnBury_Click() {
		buryByUser();
	}

	// Show AlertDialog
	private void showMessage(String title, String message) {

		// Shows a dialog with an alert icon and one OK button that closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert).setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Shows the action buttons for the user's situation, checked in this order: own play turn, own
	 * bid turn, burying with more than 35 cards, and calling; a button that was hidden appears
	 * after a 500 ms delay.
	 */
	void updateButtonLayout() {
		wasteAdapter.notifyDataSetChanged();

		final Button btnBid = (Button) findViewById(R.id.btnBid);
		final Button btnSkip = (Button) findViewById(R.id.btnSkip);
		final Button btnDispense = (Button) findViewById(R.id.btnDispense);
		final Button btnSelect = (Button) findViewById(R.id.btnSelect);
		Button btnBury = (Button) findViewById(R.id.btnBury);
		Button btnSort = (Button) findViewById(R.id.btnSort);
		Button btnCallFriend = (Button) findViewById(R.id.btnCallFriend);

		if (SJ13Table.userHasControl) {
			// The selection count sets the labels and the more/less hints below.
			int selection = SJ13Table.Piles.get(5).getSelectedCards().size();

			if (SJ13Table.tableState == SJ13TableState.Playing & SJ13Table.currentPlayer == 5) {
				if (btnDispense.getVisibility() == View.INVISIBLE) {
					btnDispense.postDelayed(new Runnable() {
						public void run() {
							btnDispense.setVisibility(View.VISIBLE);
						}
					}, 500);
				}

				btnSkip.setVisibility(View.INVISIBLE);
				if (btnSelect.getVisibility() == View.INVISIBLE) {
					btnSelect.postDelayed(new Runnable() {
						public void run() {
							btnSelect.setVisibility(View.VISIBLE);
						}
					}, 500);
				}
				btnBid.setVisibility(View.INVISIBLE);
				btnBury.setVisibility(View.INVISIBLE);
				btnSort.setVisibility(View.INVISIBLE);
				btnCallFriend.setVisibility(View.INVISIBLE);

				// tell the user how many cards are missing or too many
				String label;
				// When following, the label gives the gap to the lead's card count; for example
				// with a 3-card lead, 1 selected shows "less" by 2, 4 shows "more" by 1, and 0 or
				// 3 show the plain label.
				if (SJ13Table.leadPlayer != 5 & SJ13Table.PlayHistory.size() > 0) {
					int playcards = SJ13Table.PlayHistory.get(SJ13Table.PlayHistory.size() - 1).Pile.size();
					if (selection < playcards & selection > 0) {
						label = String.format(getString(R.string.less), playcards - selection);
					} else if (selection > playcards) {
						label = String.format(getString(R.string.more), selection - playcards);
					} else {
						label = getString(R.string.dispense);
					}
				} else {
					label = getString(R.string.dispense);
				}

				btnDispense.setText(label);

				btnSelect.setText(selection == 0 ? R.string.select : R.string.unselect);
				return;
			}

			if ((SJ13Table.tableState == SJ13TableState.Bidding || SJ13Table.tableState == SJ13TableState.PreBidding) & SJ13Table.currentBidder == 5) {
				btnDispense.setVisibility(View.INVISIBLE);
				if (btnSkip.getVisibility() == View.INVISIBLE) {
					btnSkip.postDelayed(new Runnable() {
						public void run() {
							btnSkip.setVisibility(View.VISIBLE);
						}
					}, 500);
				}

				btnSelect.setVisibility(View.INVISIBLE);
				if (btnBid.getVisibility() == View.INVISIBLE) {
					btnBid.postDelayed(new Runnable() {
						public void run() {
							btnBid.setVisibility(View.VISIBLE);
						}
					}, 500);
				}
				btnBury.setVisibility(View.INVISIBLE);
				btnSort.setVisibility(View.INVISIBLE);
				btnCallFriend.setVisibility(View.INVISIBLE);
				// The bid button is labelled for the current phase, and skip turns into unselect
				// while cards are selected.
				btnBid.setText(SJ13Table.tableState == SJ13TableState.Bidding ? R.string.bidding : R.string.prebidding);
				btnSkip.setText(selection == 0 ? R.string.skip : R.string.unselect);
				return;
			}

			// The bury controls appear only while the user holds the six extra cards.
			if (SJ13Table.Piles.get(5).size() > 35 & SJ13Table.tableState == SJ13TableState.Burying) {
				btnDispense.setVisibility(View.INVISIBLE);
				btnSkip.setVisibility(View.INVISIBLE);
				btnSelect.setVisibility(View.INVISIBLE);
				btnBid.setVisibility(View.INVISIBLE);

				boolean _isSorted = SJ13Table.Piles.get(5).isSorted;
				btnBury.setVisibility(_isSorted ? View.VISIBLE : View.INVISIBLE);

				// six cards have to be buried
				String label;

				// Six cards must be buried; for example 4 selected shows "less" by 2, 8 shows
				// "more" by 2, and 0 or 6 show the plain label.
				if (selection == 0 || selection == 6) {
					label = getResources().getString(R.string.burying);
				} else if (selection < 6) {
					label = String.format(getString(R.string.less), 6 - selection);
				} else {
					label = String.format(getString(R.string.more), selection - 6);
				}

				btnBury.setText(label);
				btnSort.setVisibility(View.VISIBLE);
				btnCallFriend.setVisibility(View.INVISIBLE);
				return;
			}

			if (SJ13Table.tableState == SJ13TableState.Calling) {
				btnDispense.setVisibility(View.INVISIBLE);
				btnSkip.setVisibility(View.INVISIBLE);
				btnSelect.setVisibility(View.INVISIBLE);
				btnBid.setVisibility(View.INVISIBLE);
				btnBury.setVisibility(View.INVISIBLE);
				btnSort.setVisibility(View.INVISIBLE);
				btnCallFriend.setVisibility(View.VISIBLE);
				return;
			}
		}

		// When the user has no control or no case above matched, both branches below hide every
		// action button.
		boolean _currPlayerRound = SJ13Table.PlayHistory.size() >= 6 & SJ13Table.tableState == SJ13TableState.Playing & SJ13Table.currentPlayer >= 1
				& SJ13Table.currentPlayer <= 3 & SJ13Table.currentPlayer != SJ13Table.leadPlayer;

		boolean _isThirdRound = (SJ13Table.currentRound % 5) == 2;

		if (_isThirdRound & _currPlayerRound) {
			btnDispense.setVisibility(View.INVISIBLE);
			btnSkip.setVisibility(View.INVISIBLE);
			btnSelect.setVisibility(View.INVISIBLE);
			btnBid.setVisibility(View.INVISIBLE);
			btnBury.setVisibility(View.INVISIBLE);
			btnSort.setVisibility(View.INVISIBLE);
			btnCallFriend.setVisibility(View.INVISIBLE);

		} else {
			btnDispense.setVisibility(View.INVISIBLE);
			btnSkip.setVisibility(View.INVISIBLE);
			btnSelect.setVisibility(View.INVISIBLE);
			btnBid.setVisibility(View.INVISIBLE);
			btnBury.setVisibility(View.INVISIBLE);
			btnSort.setVisibility(View.INVISIBLE);
			btnCallFriend.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Returns a seat's status label: dealer, opponent or unknown by status, and the follow label
	 * only for a Friend whose seat matches a friend card's seat; any other Friend gets an empty
	 * string.
	 */
	public String getPlayerStatusCode(SJ13Player seat) {

		String _statuscode = "";

		if (SJ13Table.FriendCards.get(0) != null) {
			if (seat.Status == SJ13PlayerStatus.Friend & seat.Seat == SJ13Table.FriendCards.get(0).Seat) {
				_statuscode = getResources().getString(R.string.follow);
			}
			if (seat.Status == SJ13PlayerStatus.Dealer & seat.Seat == SJ13Table.FriendCards.get(0).Seat) {
				_statuscode = getResources().getString(R.string.dealer);
			}
		}

		if (SJ13Table.FriendCards.get(1) != null) {
			if (seat.Status == SJ13PlayerStatus.Friend & seat.Seat == SJ13Table.FriendCards.get(1).Seat) {
				_statuscode = getResources().getString(R.string.follow);
			}
			if (seat.Status == SJ13PlayerStatus.Dealer & seat.Seat == SJ13Table.FriendCards.get(1).Seat) {
				_statuscode = getResources().getString(R.string.dealer);
			}
		}

		if (SJ13Table.FriendCards.get(0) != null & SJ13Table.FriendCards.get(1) != null) {
			if (seat.Status == SJ13PlayerStatus.Friend & seat.Seat == SJ13Table.FriendCards.get(0).Seat & seat.Seat == SJ13Table.FriendCards.get(1).Seat) {
				_statuscode = getResources().getString(R.string.follow);
			}

			if (seat.Status == SJ13PlayerStatus.Dealer & seat.Seat == SJ13Table.FriendCards.get(0).Seat & seat.Seat == SJ13Table.FriendCards.get(1).Seat) {
				_statuscode = getResources().getString(R.string.dealer);
			}
		}

		// This last check overrides the earlier ones for every status except Friend.
		if (seat.Status == SJ13PlayerStatus.Dealer) {
			_statuscode = getResources().getString(R.string.dealer);
		} else if (seat.Status == SJ13PlayerStatus.Opponent) {
			_statuscode = getResources().getString(R.string.opponent);
		} else if (seat.Status == SJ13PlayerStatus.Unknown) {
			_statuscode = getResources().getString(R.string.unknown);
		}

		return _statuscode;
	}

	class PlayTimerTask extends TimerTask {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}
	}

	/**
	 * Builds the bid summary: the last bid's count followed by the card's glyph in bold, 1.1 times
	 * larger and coloured by suit colour; for example count 3 gives "3" and the glyph.
	 */
	private Spannable getGameInfo() {
		FrenchDeckCard _card = SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Card;

		SpannableStringBuilder firstLine = new SpannableStringBuilder(Integer.toString(SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1).Cnt));
		SpannableStringBuilder secondLine = new SpannableStringBuilder(_card.getUnicode());

		if (_card.getColor() == SuitColor.Black) {
			secondLine.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Black)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (_card.getColor() == SuitColor.Red) {
			secondLine.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Red)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		// Change it to bold
		secondLine.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
				0,
				secondLine.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		secondLine.setSpan(new RelativeSizeSpan(1.1f),
				0,
				secondLine.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		firstLine.append(secondLine);

		return firstLine;

	}

	/**
	 * Builds the friend line: a label, then for each friend card one suit symbol per sequence
	 * step, the first Cnt of them in the played form, and then the rank.
	 */
	private Spannable getFriendInfo() {
		SpannableStringBuilder firstLine = new SpannableStringBuilder(" " + getResources().getString(R.string.following));
		firstLine.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),
				0,
				firstLine.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		firstLine.setSpan(new RelativeSizeSpan(1.0f),
				0,
				firstLine.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		FrenchDeckCard _card = SJ13Table.FriendCards.get(0).Card;
		// one suit symbol per friend card sequence, filled when already played
		String temp = "";
		// For example Seq 3 and Cnt 1 give one getUnicodeSuite(true) symbol, then two
		// getUnicodeSuite(false) symbols, then the rank.
		for (int i = 0; i < SJ13Table.FriendCards.get(0).Seq; i++) {

			temp += i < SJ13Table.FriendCards.get(0).Cnt ? _card.getUnicodeSuite(true) : _card.getUnicodeSuite(false);
		}

		SpannableStringBuilder secondLine = new SpannableStringBuilder(temp + _card.getUnicodeRank());

		if (_card.getColor() == SuitColor.Black) {
			secondLine.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Black)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (_card.getColor() == SuitColor.Red) {
			secondLine.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Red)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		// Change it to bold
		secondLine.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
				0,
				secondLine.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		firstLine.append(secondLine);
		firstLine.append(new SpannableStringBuilder(" "));

		_card = SJ13Table.FriendCards.get(1).Card;
		temp = "";
		for (int i = 0; i < SJ13Table.FriendCards.get(1).Seq; i++) {
			temp += i < SJ13Table.FriendCards.get(1).Cnt ? _card.getUnicodeSuite(true) : _card.getUnicodeSuite(false);
		}
		secondLine = new SpannableStringBuilder(temp + _card.getUnicodeRank());

		if (_card.getColor() == SuitColor.Black) {
			secondLine.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Black)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (_card.getColor() == SuitColor.Red) {
			secondLine.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Red)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		// Change it to bold
		secondLine.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
				0,
				secondLine.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		firstLine.append(secondLine);
		firstLine.append(new SpannableStringBuilder(" "));

		return firstLine;

	}

	/**
	 * Builds the notice for a computer dealer's call: each friend card's sequence text and card,
	 * with black suits shown in blue and the second sequence text in yellow.
	 */
	private Spannable getFriendInfo2() {
		SpannableStringBuilder firstLine = new SpannableStringBuilder(" " + getResources().getString(R.string.following) + ": " + String.format(getResources().getString(R.string.friendinfo),
				SJ13Table.FriendCards.get(0).Seq));
		firstLine.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),
				0,
				firstLine.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		firstLine.setSpan(new RelativeSizeSpan(1.0f),
				0,
				firstLine.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		FrenchDeckCard _card = SJ13Table.FriendCards.get(0).Card;

		SpannableStringBuilder secondLine = new SpannableStringBuilder(_card.getUnicodeSuite(false) + _card.getUnicodeRank());

		if (_card.getColor() == SuitColor.Black) {
			secondLine.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Blue)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (_card.getColor() == SuitColor.Red) {
			secondLine.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Red)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		// Change it to bold
		secondLine.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
				0,
				secondLine.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		firstLine.append(secondLine);

		secondLine = new SpannableStringBuilder(" " + String.format(getResources().getString(R.string.friendinfo),
				SJ13Table.FriendCards.get(1).Seq));
		secondLine.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Yellow)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		firstLine.append(secondLine);

		_card = SJ13Table.FriendCards.get(1).Card;
		secondLine = new SpannableStringBuilder(_card.getUnicodeSuite(false) + _card.getUnicodeRank());

		if (_card.getColor() == SuitColor.Black) {
			secondLine.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Blue)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (_card.getColor() == SuitColor.Red) {
			secondLine.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Red)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		// Change it to bold
		secondLine.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
				0,
				secondLine.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		firstLine.append(secondLine);
		firstLine.append(new SpannableStringBuilder(" "));

		return firstLine;

	}

	/**
	 * Builds the banner shown outside play: app name and deck count in dark red, then the game
	 * count in blue, never below 1.
	 */
	private Spannable getGameCount() {
		SpannableStringBuilder firstLine = new SpannableStringBuilder(" " + getResources().getString(R.string.app_name) +
				String.format(getResources().getString(R.string.deckcount), FrenchDeck.numberOfDecks));

		firstLine.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.DarkRed)), 0, firstLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder secondLine = new SpannableStringBuilder(" " + String.format(getResources().getString(R.string.gamecount),
				Math.max(1, SJ13Table.gameCount)));
		secondLine.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Blue)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		firstLine.append(secondLine);
		firstLine.append(new SpannableStringBuilder(" "));

		return firstLine;

	}

}
