/*
 * Runs the main menu: a ViewFlipper of four pages, reached by the home, chapter, free play and
 * credit tab buttons or by horizontal swipes. The end listeners of the flip animations underline
 * the active tab, scroll the tab strip to it and lay out the free play characters the first time
 * that page appears. Saved progress from PreferenceData decides which chapters are listed and
 * which character buttons show their own image. Picking a chapter, or selecting animated
 * characters and pressing start, launches RemmeActivity through one shared Intent. A chapter win
 * merges the unlocked characters and the cleared chapter into the saved data, saves it, and
 * rebuilds the list and the buttons.
 */
package com.torvinix.android.remmenaruto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.revmob.RevMob;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity {
	/**
	 * Count of tab buttons, which must equal the ViewFlipper's pages, because button i selects
	 * child i and swipes stop at index NUM_BUTTON - 1.
	 */
	private static final int NUM_BUTTON = 4;
	/**
	 * Minimum horizontal travel, in raw touch pixels, for a down/up pair to count as a swipe.
	 */
	private static final float OFFSET_TOUCH = 30.0f;
	// Request Activity ID 
	private static final int REQUEST_CHAPTER = 10001;
	private static final int REQUEST_FREEPLAY = 10002;
	// Result Activity ID
	public static final int RESULT_EXIT = 20001;
	public static final int RESULT_WIN = 20002;
	
	// Model field
	private ArrayList<Chapter> mLstChapters;
	/**
	 * One button per entry of mArrChars, in the same order; the start button maps a button's
	 * position back to its name by that order.
	 */
	private ArrayList<ImageButton> mLstCharaters;
	private String[] mArrChars;
	
	// Adapter field
	private ChapterAdapter mAdtChapters;
	
	// UI Component
	private Button[] mButtons;
	private Context mContext;
	private ViewFlipper mViewFlipper;
	private Animation aniFlipRightIn;
	private Animation aniFlipRightOut;
	private Animation aniFlipLeftIn;
	private Animation aniFlipLeftOut;
	private ListView mLvChapters;
	private HorizontalScrollView mHsvPanel;
	private TextView mTvCredit;
	private LinearLayout mllFreeplay;
	private ImageButton mImbStartFreeplay;
	private RelativeLayout mRelFreePlay;
	/**
	 * X of the last ACTION_DOWN, kept until the matching ACTION_UP so the swipe distance can be
	 * measured.
	 */
	private float mFDownX;
	private float mFUpX;
	/**
	 * True once the current mLstCharaters have been placed into rows; reset whenever the buttons
	 * are rebuilt.
	 */
	private boolean mIsLoadFreeplay;
	private Intent mInRemme;
	private PreferenceData mSavedData;
	
	//Revmob
	private static final String REVMOB_APP_ID = "YOUR_REVMOB_APP_ID";
	private RevMob revmob;
	
	// Getter Intent 
	private Intent getRemmIntent() {
		// Created once and reused for every launch, so an extra from an earlier launch stays on it
		// unless it is overwritten.
		if(mInRemme == null) {
			mInRemme = new Intent(MainActivity.this, RemmeActivity.class);
		}
		return mInRemme;
	}
	
	// Getter Data
	private PreferenceData getSavedData() {
		// One shared instance backs the chapter list, the adapter and the character buttons; it
		// holds empty lists until load() is called.
		if(mSavedData == null) {
			mSavedData = new PreferenceData();
		}
		return mSavedData;
	}
	
	// Builds the chapter list shown to the player
	private ArrayList<Chapter> getChapterList() {
		// Built once and cached; onActivityResult clears the cache so the list is rebuilt after a
		// win.
		if (mLstChapters == null) {
			ArrayList<Chapter> lstTemp = new ArrayList<Chapter>();
			Chapter temp;
			mLstChapters = new ArrayList<Chapter>();
			// prologue
			temp = new Chapter();
			// The id is a string-array resource listing the characters this chapter unlocks when
			// it is won.
			temp.setId(R.array.chapter1);
			temp.setTitle("Chapter 1: Prologue");
			temp.setSubTitle("Meeting of Team 7");
			temp.setOpenStoryId(R.string.story_open_1);
			temp.setCloseStoryId(R.string.story_close_1);
			lstTemp.add(temp);
			temp = new Chapter();
			temp.setId(R.array.chapter2);
			temp.setTitle("Chapter 2: Prologue");
			temp.setSubTitle("C rank mission");
			temp.setOpenStoryId(R.string.story_open_2);
			temp.setCloseStoryId(R.string.story_close_2);
			lstTemp.add(temp);
			// jounin exam
			temp = new Chapter();
			temp.setId(R.array.chapter3);
			temp.setTitle("Chapter 3: Jounin Exam");
			temp.setSubTitle("Rock Lee!!");
			temp.setOpenStoryId(R.string.story_open_3);
			temp.setCloseStoryId(R.string.story_close_3);
			lstTemp.add(temp);
			temp = new Chapter();
			temp.setId(R.array.chapter4);
			temp.setTitle("Chapter 4: Jounin Exam");
			temp.setSubTitle("Forest of Dead");
			temp.setOpenStoryId(R.string.story_open_4);
			temp.setCloseStoryId(R.string.story_close_4);
			lstTemp.add(temp);
			temp = new Chapter();
			temp.setId(R.array.chapter5);
			temp.setTitle("Chapter 5: Jounin Exam");
			temp.setSubTitle("Duel before the finals 1");
			temp.setOpenStoryId(R.string.story_open_5);
			lstTemp.add(temp);		
			temp = new Chapter();
			temp.setId(R.array.chapter6);
			temp.setTitle("Chapter 6: Jounin Exam");
			temp.setSubTitle("Duel before the finals 2");
			temp.setCloseStoryId(R.string.story_close_6);
			lstTemp.add(temp);
			temp = new Chapter();
			temp.setId(R.array.chapter7);
			temp.setTitle("Chapter 7: Jounin Exam");
			temp.setSubTitle("Final round"); 
			temp.setOpenStoryId(R.string.story_open_7);
			temp.setCloseStoryId(R.string.story_close_7);
			lstTemp.add(temp);
			// invasion
			temp = new Chapter();
			temp.setId(R.array.chapter8);
			temp.setTitle("Chapter 8: Konoha Invaded");
			temp.setSubTitle("Rest in Peace");
			temp.setOpenStoryId(R.string.story_open_8);
			temp.setCloseStoryId(R.string.story_close_8);
			lstTemp.add(temp);
			temp = new Chapter();
			temp.setId(R.array.chapter9);
			temp.setTitle("Chapter 9: Hokage 5th");
			temp.setSubTitle("Search for Tsunade");
			temp.setOpenStoryId(R.string.story_open_9);
			temp.setCloseStoryId(R.string.story_close_9);
			lstTemp.add(temp);
			temp = new Chapter();
			temp.setId(R.array.chapter10);
			temp.setTitle("Chapter 10: Hokage 5th");
			temp.setSubTitle("Legendary 3 Ninja");
			temp.setOpenStoryId(R.string.story_open_10);
			temp.setCloseStoryId(R.string.story_close_10);
			lstTemp.add(temp);
			// pursuit of sasuke
			temp = new Chapter();
			temp.setId(R.array.chapter11);
			temp.setTitle("Chapter 11: Epilogue");
			temp.setSubTitle("Bring sasuke back");
			temp.setOpenStoryId(R.string.story_open_11);
			temp.setCloseStoryId(R.string.story_close_11);
			lstTemp.add(temp);
			temp = new Chapter();
			temp.setId(R.array.chapter12);
			temp.setTitle("Last Chapter: Epilogue");
			temp.setSubTitle("Farewell, Naruto");
			temp.setOpenStoryId(R.string.story_open_12);
			temp.setCloseStoryId(R.string.story_close_12);
			lstTemp.add(temp);
			// Only cleared chapters plus the next one are shown
			int num = getSavedData().getChapterClearedList().size();
			// Example: 3 cleared gives num 4, showing chapters 1 to 4; with all 12 cleared nothing
			// is added.
			if (num != lstTemp.size()) {
				num++;
			}
			for(int i=0; i<num; ++i) {
				mLstChapters.add(lstTemp.get(i));
			}
		}
		return mLstChapters;
	}
	
	// Lays out the character buttons in rows on the free play panel
	private void loadCharactersFreeplay() {
		// Runs once per set of buttons and needs mllFreeplay's measured width, which is why it is
		// called only after the free play page has flipped in.
		if(mIsLoadFreeplay == false) {
			
			float density = getResources().getDisplayMetrics().density;
			// Each card is budgeted 70 dp, converted to pixels with rounding; example: density 2
			// gives 140 px, so a 720 px panel fits 5 cards per row, because after the fifth 700 +
			// 140 exceeds 720.
			int block = (int) (70 * density + 0.5f);
			int iMaxWidth = mllFreeplay.getWidth();
			int iCurrentWidth = 0;
			
			LinearLayout LL = new LinearLayout(mContext);
			LL.setOrientation(LinearLayout.HORIZONTAL);
			LL.setGravity(Gravity.CENTER_HORIZONTAL);
			LL.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			mllFreeplay.addView(LL);
			for(ImageButton card: mLstCharaters) {
				// detach from previous row
				LinearLayout parent = (LinearLayout)card.getParent();
				if(parent != null) {
					parent.removeView(card);
				}
				LL.addView(card);
				iCurrentWidth += block;
				
				// A new row is started when the next card would not fit. If the last card fills a
				// row, an empty row is left at the end.
				if(iCurrentWidth + block > iMaxWidth) {
					iCurrentWidth = 0;
					LL = new LinearLayout(mContext);
					LL.setOrientation(LinearLayout.HORIZONTAL);
					LL.setGravity(Gravity.CENTER_HORIZONTAL);
					LL.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
					mllFreeplay.addView(LL);
				}
			}
			mIsLoadFreeplay = true;
		}
	}
	
	// Creates one button per character, locked characters show the closed image
	private void loadCharactersImageButton() {
		// Scale pixel density
		float density = getResources().getDisplayMetrics().density;
		
		// Makes the free play rows rebuild with the new buttons the next time that page is shown.
		mIsLoadFreeplay = false;
		mLstCharaters = new ArrayList<ImageButton>();
		// Names in R.array.chapterfree serve both as drawable resource names and as the character
		// keys kept in the unlocked list.
		mArrChars = getResources().getStringArray(R.array.chapterfree);
		String strTemp = "drawable/";
		for(String chars : mArrChars) {
			int imageResource = getResources().getIdentifier(strTemp + chars, null, getPackageName());
			final ImageButton imgTemp = new ImageButton(this);
			PreferenceData temp = getSavedData();
			// Only characters in the saved unlocked list get their own image; the rest share the
			// closed image.
			if(temp.getCharacterUnlockedList().contains(chars)) {
				imgTemp.setBackgroundResource(imageResource);
			} else {
				imgTemp.setBackgroundResource(R.drawable.close);
			}
			
			// Dp values become pixels by multiplying by density and adding 0.5 to round; example:
			// 10 dp at density 1.5 gives 15 px.
			int paddingSide = (int) (10 * density + 0.5f);
			int paddingTop = (int) (2 * density + 0.5f);
			imgTemp.setScaleType(ImageView.ScaleType.FIT_START);
			imgTemp.setPadding(paddingSide, paddingTop, paddingSide, paddingTop);
			int iWidth = (int) (60 * density + 0.5f);
			int iHeight = (int) (60 * density + 0.5f);

			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(iWidth, iHeight);
			imgTemp.setLayoutParams(param);
			imgTemp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Selection is carried by the background animation, and a running
						// AnimationDrawable means selected. A click on a running one leaves it
						// stopped, and a click on a stopped one starts it; a background that is
						// not an AnimationDrawable throws ClassCastException, which is ignored, so
						// that button cannot be selected.
						AnimationDrawable temp = (AnimationDrawable) imgTemp.getBackground();
						if(temp.isRunning()) {
							temp.stop();
							temp.start();
							temp.stop();
						} else {
							temp.start();
						}
					} catch(ClassCastException ex) {
						
					}
				}
			});
			mLstCharaters.add(imgTemp);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Start Revmob
		revmob = RevMob.start(this, REVMOB_APP_ID);
		
		// tag context
		mContext = this;
		// tag view flipper
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		// tag buttons
		mButtons = new Button[NUM_BUTTON];
		// Index order must match the ViewFlipper children, since the clicks and the animation
		// listeners use the displayed child index to pick a button.
		mButtons[0] = (Button) findViewById(R.id.btn_home);
		mButtons[1] = (Button) findViewById(R.id.btn_chapter);
		mButtons[2] = (Button) findViewById(R.id.btn_freeplay);
		mButtons[3] = (Button) findViewById(R.id.btn_credit);
		// tag listview remme
		mLvChapters = (ListView) findViewById(R.id.lv_chapters);
		// tag panel layout
		mHsvPanel = (HorizontalScrollView) findViewById(R.id.hsv_panel);
		// tag textview credit
		mTvCredit = (TextView) findViewById(R.id.tv_credit);
		// tag layout free play
		mllFreeplay = (LinearLayout) findViewById(R.id.ll_inner_freeplay);
		// tag image button free play
		mImbStartFreeplay = (ImageButton) findViewById(R.id.imb_startfreeplay);
		// init animation
		aniFlipLeftIn = AnimationUtils.loadAnimation(this, R.anim.flip_left_in);
		aniFlipLeftOut = AnimationUtils.loadAnimation(this, R.anim.flip_left_out);
		aniFlipRightIn = AnimationUtils.loadAnimation(this, R.anim.flip_right_in);
		aniFlipRightOut = AnimationUtils.loadAnimation(this, R.anim.flip_right_out);

		float density = getResources().getDisplayMetrics().density;
		// Left margin kept when the tab strip scrolls to the active tab, 20 dp in pixels.
		final int intButtonMargin = (int) (20 * density + 0.5f);
		// init animation listeners
		Animation.AnimationListener aniFlipLeftInListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Setting the plain string drops any UnderlineSpan, clearing the highlight from
				// every tab before the new one is marked.
				for(int i=0; i<NUM_BUTTON; ++i) {
					String strTemp = mButtons[i].getText().toString();
					mButtons[i].setText(strTemp);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// When the flip ends the displayed child is the new page, so its button is
				// underlined and scrolled into view.
				int currentIdx = mViewFlipper.getDisplayedChild();
				String strTemp = mButtons[currentIdx].getText().toString();
				SpannableString content = new SpannableString(strTemp);
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				mButtons[currentIdx].setText(content);
				mHsvPanel.scrollTo(mButtons[currentIdx].getLeft() - intButtonMargin, 0);
				// Page 2 is free play; its rows are laid out here because the container now has a
				// real width.
				if(currentIdx == 2) {
					// call load character
					loadCharactersFreeplay();
				}
			}
		};
		// Only the incoming animations carry listeners, so each page change runs a listener once.
		aniFlipLeftIn.setAnimationListener(aniFlipLeftInListener);
		
		
		Animation.AnimationListener aniFlipRightInListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				for(int i=0; i<NUM_BUTTON; ++i) {
					String strTemp = mButtons[i].getText().toString();
					mButtons[i].setText(strTemp);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				int currentIdx = mViewFlipper.getDisplayedChild();
				String strTemp = mButtons[currentIdx].getText().toString();
				SpannableString content = new SpannableString(strTemp);
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				mButtons[currentIdx].setText(content);
				mHsvPanel.scrollTo(mButtons[currentIdx].getLeft() - intButtonMargin, 0);
				if(currentIdx == 2) {
					// call load character
					loadCharactersFreeplay();
				}
			}
		};
		// Same steps as the left listener, attached to the animation used when moving to a higher
		// index.
		aniFlipRightIn.setAnimationListener(aniFlipRightInListener);
		
		// init button event
		for(int i=0; i<NUM_BUTTON; ++i) {
			final int index = i;
			mButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moving to a lower index slides the old page out to the right and brings the
					// new one in from the left, and the reverse for a higher index; a click on the
					// current tab does nothing.
					int old_index = mViewFlipper.getDisplayedChild();
					if(old_index > index) {
						mViewFlipper.setOutAnimation(aniFlipRightOut);
						mViewFlipper.setInAnimation(aniFlipLeftIn);
						mViewFlipper.setDisplayedChild(index);
					} else if(old_index < index) {
						mViewFlipper.setOutAnimation(aniFlipLeftOut);
						mViewFlipper.setInAnimation(aniFlipRightIn);
						mViewFlipper.setDisplayedChild(index);
					}
				}
			});
		}
		
		// init list event
		mLvChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Chapter item = getChapterList().get(position);
				// Level 0 together with a chapter extra starts chapter mode.
				getRemmIntent().putExtra("level", 0);
				getRemmIntent().putExtra("chapter", item);
				startActivityForResult(getRemmIntent(), REQUEST_CHAPTER);
			}
		});
		// init startbutton event
		mImbStartFreeplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> lstChars = new ArrayList<String>();
				// iRun advances for every button, even when the cast fails, so it stays aligned
				// with the names in mArrChars.
				int iRun = 0;
				// collect the characters whose animation is running
				for(ImageButton img : mLstCharaters) {
					try {
						AnimationDrawable temp = (AnimationDrawable) img.getBackground();
						if(temp.isRunning()) {
							lstChars.add(mArrChars[iRun]);
						}
					} catch(ClassCastException ex) {
						// do nothing
					}
					++iRun;
				}
				// Free play starts only with at least one selected character, and level -1 marks
				// it.
				if(lstChars.size() > 0) {
					getRemmIntent().putExtra("cards", lstChars);
					getRemmIntent().putExtra("level", -1);
					startActivityForResult(getRemmIntent(), REQUEST_FREEPLAY);
				}
			}
		});
		
		// Load Data
		getSavedData().load(this);
		mAdtChapters = new ChapterAdapter(getChapterList());
		mLvChapters.setAdapter(mAdtChapters);
		mTvCredit.setText(Html.fromHtml(getString(R.string.credit_desc)));
		loadCharactersImageButton();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a chapter run ending with RESULT_WIN changes progress; other result codes from a
		// chapter run are ignored.
		if(requestCode == REQUEST_CHAPTER) {
			if(resultCode == RESULT_WIN) {
				// Get chapter result
				Chapter ch = (Chapter) data.getExtras().getSerializable("chapter");
				String[] chars = getResources().getStringArray((int) ch.getId());
				// Reloading first makes the merge start from the saved file when one exists,
				// rather than from the copy in memory.
				getSavedData().load(this);
				// unlock
				for(String cha: chars) {
					getSavedData().addCharacterUnLocked(cha);
				}
				// cleared
				getSavedData().addChapterCleard(ch);
				try {
					getSavedData().save(this);
				} catch(IOException ex) {
					ex.printStackTrace();
				}
				// reload
				mllFreeplay.removeAllViews();
				loadCharactersImageButton();
				mLstChapters = null;
				mAdtChapters = new ChapterAdapter(getChapterList());
				mLvChapters.setAdapter(mAdtChapters);
			} 
		} else {
			// Every other request code, which here means free play, shows a fullscreen ad whatever
			// the result.
			revmob.showFullscreen(this);
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	mFDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        	mFUpX = event.getX();
        	// Example: down at 200 and up at 150 gives 50, at least 30, so it is a right-to-left
        	// swipe that shows the next page unless the last page is displayed.
        	if(Math.abs(mFDownX - mFUpX) >= OFFSET_TOUCH) {
        		if (mFDownX > mFUpX) { // rightToLeftSwipe							  
        			
					mViewFlipper.setOutAnimation(aniFlipLeftOut);
					mViewFlipper.setInAnimation(aniFlipRightIn);
					
					int currentIdx = mViewFlipper.getDisplayedChild();
					// Pages are bounded to 0..NUM_BUTTON-1 so a swipe never wraps around from the
					// last page to the first or back.
					if(currentIdx + 1 < NUM_BUTTON) {
						mViewFlipper.showNext();
					}
				} else if(mFDownX < mFUpX) { // leftToRightSwipe
				
					mViewFlipper.setOutAnimation(aniFlipRightOut);
					mViewFlipper.setInAnimation(aniFlipLeftIn);
					
					int currentIdx = mViewFlipper.getDisplayedChild();
					if(currentIdx > 0) {
						mViewFlipper.showPrevious();
					}
				}
        	}
        }
        return super.onTouchEvent(event);
    }
	
	/**
	 * Lists the visible chapters and adds the best time and tries from the saved data for cleared
	 * ones.
	 */
	private class ChapterAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<Chapter> mItems;
		
		public void setChapters(ArrayList<Chapter> list) {
			this.mItems = list;
		}
		
		public ChapterAdapter(ArrayList<Chapter> items) {
			this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mItems = items;
		}
		
		public int getCount() {
			return mItems.size();
		}
		
		public Object getItem(int position) {
			return mItems.get(position);
		}
		
		public long getItemId(int position) {
			// The item id is the chapter's string-array resource id.
			return mItems.get(position).getId();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View vi = inflater.inflate(R.layout.chapter, null);

			TextView tvTitle = (TextView)vi.findViewById(R.id.tv_ch_title); // title
			TextView tvSubTitle = (TextView)vi.findViewById(R.id.tv_ch_subtitle); // subtitle
			TextView tvTime = (TextView)vi.findViewById(R.id.tv_ch_time); // best time
			TextView tvTry = (TextView)vi.findViewById(R.id.tv_ch_try); // tries
			ImageView ivSeal = (ImageView)vi.findViewById(R.id.imv_seal); // seal image
			LinearLayout llTime = (LinearLayout) vi.findViewById(R.id.ll_ch_clock);
			LinearLayout llTry = (LinearLayout) vi.findViewById(R.id.ll_ch_try);
			
			Chapter item = mItems.get(position);
			tvTitle.setText(item.getTitle());
			tvSubTitle.setText(item.getSubTitle());
			
			// A chapter counts as cleared when the saved data holds an entry with the same id; an
			// uncleared one keeps the seal and hides the time and tries rows.
			Chapter saved = getSavedData().getChapter(item.getId());
			if(saved != null) {
				ivSeal.setVisibility(View.GONE);
				// saved chapters keep the time in the title and the tries in the subtitle
				tvTime.setText(saved.getTitle());
				tvTry.setText(saved.getSubTitle());
			} else {
				llTime.setVisibility(View.GONE);
				llTry.setVisibility(View.GONE);
			}
			return vi;
		}
	}
	
}
