/*
 * Runs one round of the card memory game and reports the outcome to the activity that launched it.
 * The launching intent supplies either a list of card values (level -1) or a chapter, which may
 * show an opening story first. After that comes the chain ready → go, which lays out the cards and
 * starts the timer. GamePlayListener callbacks keep the time and try labels current. On finish the
 * clear animation either ends the activity or shows a closing story whose button then ends it. The
 * flags mDrawed, mIsEnd and mVolume carry state between these callbacks.
 */
package com.torvinix.android.remmenaruto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.revmob.RevMob;
import com.revmob.ads.banner.RevMobBanner;
import com.torvinix.android.memorygame.core.Card;
import com.torvinix.android.memorygame.core.GamePlay;
import com.torvinix.android.memorygame.core.GamePlayListener;

import java.util.ArrayList;

public class RemmeActivity extends Activity {

	private Context mContext;
	private LinearLayout mLlInner;
	private ImageView mImvReady;
	private ImageView mImvGo;
	private ImageView mImvClear;
	private TextView mTvTime;
	private TextView mTvTry;
	private GamePlay mGame;

	private SoundPool mSound;
	/**
	 * Sound volume for both channels: starts at 1 in onCreate and the volume button flips it
	 * between 1 and 0; it is read at the moment each sample finishes loading.
	 */
	private float mVolume;
	private ImageView mImvVolume;

	private LinearLayout mLlTitle;
	private ScrollView mSvStory;
	private TextView mTvBigTitle;
	private TextView mTvSmallTitle;
	private TextView mTvStory;
	/**
	 * Stays null for a level -1 game; otherwise holds the chapter from the intent, whose title and
	 * subtitle are overwritten with the time and tries when the player wins.
	 */
	private Chapter mChapter;
	private ImageButton mImvStory;

	/**
	 * Set once the cards are placed, so a second end of the go animation cannot add the cards
	 * again or restart the timer.
	 */
	private boolean mDrawed;

	/**
	 * True once the closing story is showing; the story button then ends the activity instead of
	 * hiding the story.
	 */
	private boolean mIsEnd;

	private RevMob revmob;
	private LinearLayout mLlAds;

	/**
	 * Created lazily with the shared sound pool, so the pool exists before the game is built.
	 */
	private GamePlay getGame() {
		if (mGame == null) {
			mGame = new GamePlay(this,getSoundPool());
		}
		return mGame;
	}

	/**
	 * At most two streams play at once; each sample that loads successfully is played once right
	 * away at the current mVolume, with no loop.
	 */
	private SoundPool getSoundPool() {
		if (mSound == null) {
			mSound = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
			mSound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {
					if (status == 0) { // 0 is success
						soundPool.play(sampleId, mVolume,
								mVolume, 1, // priority
								0, // loop (0 = no loop)
								1.0f); // playback rate (1.0 = normal playback)
					}
				}
			});
		}
		return mSound;
	}

	/**
	 * Stops the timer before leaving. A win with a chapter returns the chapter with its title set
	 * to the time label and its subtitle set to the try label, for example "02:05" and "7". Every
	 * other case returns only the result code.
	 */
	private void closeActivity(int result) {
		getGame().destroyTime();
		if (mChapter != null && result == MainActivity.RESULT_WIN) {
			Intent data = new Intent();
			mChapter.setTitle(mTvTime.getText().toString());
			mChapter.setSubTitle(mTvTry.getText().toString());
			data.putExtra("chapter", mChapter);
			setResult(result, data);
		} else
			setResult(result);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remme_layout);
		
		mChapter = null;

		// The intent must carry extras; a level of -1 selects a game built from a card list
		// instead of a chapter.
		int level = getIntent().getExtras().getInt("level");
		mContext = this;

		mLlInner = (LinearLayout) findViewById(R.id.ll_inner);
		mImvReady = (ImageView) findViewById(R.id.imv_ready);
		mImvGo = (ImageView) findViewById(R.id.imv_go);
		mImvClear = (ImageView) findViewById(R.id.imv_clear);
		mTvTime = (TextView) findViewById(R.id.tv_ch_time);
		mTvTry = (TextView) findViewById(R.id.tv_ch_try);
		mImvVolume = (ImageView) findViewById(R.id.imv_volumn);

		mLlTitle = (LinearLayout) findViewById(R.id.ll_title);
		mSvStory = (ScrollView) findViewById(R.id.sv_story);
		mTvBigTitle = (TextView) findViewById(R.id.tv_bigtitle);
		mTvSmallTitle = (TextView) findViewById(R.id.tv_smalltitle);
		
		mTvStory = (TextView) findViewById(R.id.tv_story);
		mImvStory = (ImageButton) findViewById(R.id.imv_story);

		mLlAds = (LinearLayout) findViewById(R.id.ll_ads);
		// The banner is added only when an ad session exists.
		revmob = RevMob.session();
		if (revmob != null) {
			RevMobBanner banner = revmob.createBanner(this);
			mLlAds.addView(banner);
		}

		final Animation aniGo = AnimationUtils.loadAnimation(this,
				R.anim.go_anim);
		final Animation aniClear = AnimationUtils.loadAnimation(this,
				R.anim.clear_anim);
		final Animation aniReady = AnimationUtils.loadAnimation(this,
				R.anim.ready_anim);
		final Animation aniUpStory = AnimationUtils.loadAnimation(this,
				R.anim.up_story);
		final Animation aniDownStory = AnimationUtils.loadAnimation(this,
				R.anim.down_story);

		final Animation aniUpInStory = AnimationUtils.loadAnimation(this,
				R.anim.up_in);
		final Animation aniDownInStory = AnimationUtils.loadAnimation(this,
				R.anim.down_in);

		mImvVolume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVolume == 1) {
					mVolume = 0;
					mImvVolume.setImageResource(R.drawable.volumn_off);
				} else {
					mVolume = 1;
					mImvVolume.setImageResource(R.drawable.volumn_on);
				}

			}
		});

		getGame().setGameplayListener(new GamePlayListener() {

			@Override
			public void onUpdate(int accumMiliSecs, int tryCount, int gameLevel) {
				// 125000 milliseconds show as 02:05. Minutes wrap at 60, so 3600000 shows as 00:00.
				int second = accumMiliSecs / 1000 % 60;
				int minute = accumMiliSecs / 60000 % 60;
				mTvTime.setText(String.format("%02d:%02d", minute, second));
				mTvTry.setText("" + tryCount);
			}

			@Override
			public void onFinish(int accumMiliSecs, int tryCount, int gameLevel) {
				int second = accumMiliSecs / 1000 % 60;
				int minute = accumMiliSecs / 60000 % 60;
				mTvTime.setText(String.format("%02d:%02d", minute, second));
				mTvTry.setText("" + tryCount);
				mImvClear.setAnimation(aniClear);
			}
		});

		// When the story panels finish sliding in, they stay visible.
		aniUpInStory.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLlTitle.setVisibility(View.VISIBLE);
				mSvStory.setVisibility(View.VISIBLE);
			}
		});

		// Hiding the story leads straight into the ready animation, which is how a chapter game
		// with an opening story reaches the cards.
		aniUpStory.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLlTitle.setVisibility(View.GONE);
				mSvStory.setVisibility(View.GONE);
				mImvReady.startAnimation(aniReady);
			}
		});

		aniReady.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The go image gets its animation only after ready ends, so the cards appear in
				// the order ready, then go.
				mImvGo.setAnimation(aniGo);
			}
		});

		aniGo.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mDrawed)
					return;

				float scale = getResources().getDisplayMetrics().density;
				// The card column width is 70 dp converted to pixels and rounded: at density 1.5,
				// 70 × 1.5 + 0.5 = 105.5, which becomes 105.
				int ColSize = (int) (70 * scale + 0.5f);

				// This is the measured width of the container; if it were 0, every card would
				// close its own row.
				int maxWidth = mLlInner.getWidth();
				int currentWidth = 0;

				AbsListView.LayoutParams pRow = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				LinearLayout LL = new LinearLayout(mContext);
				LL.setOrientation(LinearLayout.HORIZONTAL);
				LL.setGravity(Gravity.CENTER_HORIZONTAL);
				LL.setLayoutParams(pRow);

				mLlInner.addView(LL);

				// lay the cards out in rows, starting a new row when the width is filled
				for (Card card : getGame().getCards()) {
					// A view can belong to only one parent, so any card already placed is detached
					// before it is added to the new row.
					LinearLayout parentLl = (LinearLayout) card.getParent();
					if (parentLl != null) {
						parentLl.removeView(card);
					}
					LL.addView(card);
					currentWidth += ColSize;
					// A row closes when the next card would not fit: with a width of 480 and
					// 105-pixel cards, four cards (420) go in a row.
					if (currentWidth + ColSize > maxWidth) {
						currentWidth = 0;
						LL = new LinearLayout(mContext);
						LL.setOrientation(LinearLayout.HORIZONTAL);
						LL.setGravity(Gravity.CENTER_HORIZONTAL);
						LL.setLayoutParams(pRow);
						mLlInner.addView(LL);
					}
				}
				// The timer starts only after every card is on screen.
				getGame().startTime();
				mDrawed = true;
			}
		});

		aniClear.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Without a chapter, or when the chapter has no closing story (-1), the win is
				// returned at once; otherwise the closing story slides in with the end button.
				if (mChapter == null)
					closeActivity(MainActivity.RESULT_WIN);
				else {
					if (mChapter.getCloseStoryId() == -1) {
						closeActivity(MainActivity.RESULT_WIN);
					} else {
						mTvStory.setText(Html.fromHtml(mContext
								.getResources()
								.getString(mChapter.getCloseStoryId())));
						mImvStory.setImageResource(R.drawable.end_button);
						mIsEnd = true;
						mLlTitle.startAnimation(aniUpInStory);
						mSvStory.startAnimation(aniDownInStory);
					}
				}
			}
		});

		View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button both dismisses the opening story and, after the closing story,
				// ends the game.
				if (mIsEnd)
					closeActivity(MainActivity.RESULT_WIN);
				else {
					mLlTitle.setAnimation(aniUpStory);
					mSvStory.setAnimation(aniDownStory);
				}

			}
		};
		
		mImvStory.setOnClickListener(ocl);

		mDrawed = false;
		mVolume = 1.0f;
		mIsEnd = false;

		// Gives a card-list game no story: the panels are hidden and ready starts after one
		// second.
		if (level == -1) {
			@SuppressWarnings("unchecked")
			ArrayList<String> cardValues = (ArrayList<String>) getIntent()
					.getExtras().getSerializable("cards");

			// The card list is turned into an array that GamePlay uses for its cards.
			getGame().init(cardValues.toArray(new String[1]));
			mLlTitle.setVisibility(View.GONE);
			mSvStory.setVisibility(View.GONE);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					mImvReady.startAnimation(aniReady);
				}
			}, 1000);

		} else {
			mChapter = (Chapter) getIntent().getExtras().getSerializable(
					"chapter");
			// The chapter id is narrowed to int before it selects the game's cards.
			int id = (int) mChapter.getId();

			mTvBigTitle.setText(mChapter.getTitle());
			mTvSmallTitle.setText(mChapter.getSubTitle());

			getGame().init(id);
			// An opening story id of -1 means there is no opening story, so ready starts after one
			// second instead of the story slide-in.
			if (mChapter.getOpenStoryId() != -1) {
				mTvStory.setText(Html.fromHtml(mContext
						.getResources().getString(mChapter.getOpenStoryId())));

				new Handler().postDelayed(new Runnable() {
					public void run() {
						mLlTitle.startAnimation(aniUpInStory);
						mSvStory.startAnimation(aniDownInStory);
					}
				}, 1000);
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mImvReady.startAnimation(aniReady);
					}
				}, 1000);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sound pool keeps native audio resources until it is released.
		if (mSound != null) {
			mSound.release();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly: "no" only cancels the dialog, while "yes" stops the timer
		// and returns RESULT_EXIT.
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(getResources().getString(R.string.alert_title));
		alert.setMessage(getResources().getString(R.string.alert_content));
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(
				R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.cancel();
			}
		});
		alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(
				R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeActivity(MainActivity.RESULT_EXIT);
			}
		});
		alert.show();
	}
}
