/*
 * An image button standing for one card of a memory game. Face down it shows the close drawable,
 * and when open or matched it shows the drawable named by its ID. It plays a boom animation on
 * most status changes and passes clicks to the owning GamePlay, which decides the next status.
 * Once a card is Correct, its status no longer changes and its clicks are ignored.
 */
package com.torvinix.android.memorygame.core;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.torvinix.android.remmenaruto.R;

public class Card extends ImageButton {
	public static enum Status {Close, Open, Correct};
	
	public Status m_sStatus;
	public String m_strID;
	public GamePlay game;
	public Card me;
	public Context m_context;
	
	public String getID(){ return m_strID; }
	public Status getStatus(){ return m_sStatus; }

	public void setID(String id) { m_strID = id; }
	public void setStatus(Status s) { 
		// Correct is final, so later requests such as GamePlay closing a matched pair are ignored.
		if(m_sStatus!=Status.Correct) {
			// The boom plays on every change except Open to Correct, including the Close set in
			// the constructor while the status is still null.
			boolean isBoom = !(m_sStatus==Status.Open && s==Status.Correct);
			m_sStatus = s;
			String szRes = "drawable/close";
			if(m_sStatus==Status.Open || m_sStatus==Status.Correct)
				szRes = "drawable/"+m_strID;
			// The drawable is looked up by name at run time, so each card ID must equal a drawable
			// resource name.
			int imgRes = m_context.getResources().getIdentifier(szRes, null, m_context.getPackageName());
			me.setBackgroundResource(imgRes);
			
			if(isBoom)
			{
				me.setImageDrawable(null);
				me.setImageResource(R.drawable.boom);
		        AnimationDrawable temp = (AnimationDrawable)me.getDrawable();
		        temp.start();
		        
		        // If the background is not an AnimationDrawable the cast throws, and the sound
		        // load below is skipped.
		        try{
			        temp = (AnimationDrawable)me.getBackground();
			        temp.start();
			        
			        game.getSoundPool().load(m_context, R.raw.boom, 1);
		        }
		        catch(ClassCastException e)
		        {
		        	
		        }			
			}
		}
	}
	
	public Card(Context context, final GamePlay mygame) {
		super(context);
		game = mygame;
		me = this;
		m_context = context;
		m_strID = null;
		
		// Converts dp to pixels with rounding: at density 2, 60dp gives (int)120.5 = 120 px, and
		// the 10dp side padding gives 20 px.
		final float scale = getResources().getDisplayMetrics().density;
		int padding_side = (int) (10 * scale + 0.5f);
		int padding_top = (int) (2 * scale + 0.5f);
		
		this.setScaleType(ScaleType.FIT_START);
		this.setPadding(padding_side, padding_top, padding_side, padding_top);
				
		int iWidth = (int) (60 * scale + 0.5f);
		int iHeight = (int) (60 * scale + 0.5f);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(iWidth, iHeight);
		this.setLayoutParams(param);
		setStatus(Status.Close);
		
		this.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(m_sStatus!=Status.Correct)
				{
					game.openCard(me);
				}
			}
		});
	}
}
