/*
 * Runs one round of a pairs game. init builds two Card views per string and shuffles them, and
 * openCard, called by each card's click, drives a Start/First state machine that opens cards,
 * matches them or counts misses. A background thread ticks once a second and posts the elapsed
 * time to listeners through a Handler. openCard also notifies listeners after each pair and when
 * the round is finished. The timer starts on the first opened card, so init must run before play,
 * and destroyTime stops the ticker when a round is left early.
 */
package com.torvinix.android.memorygame.core;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;

public class GamePlay {
	public static enum Status {Start, First, Correct, Incorrect, Fin};

	private ArrayList<Card> m_arrCards;
	private Status m_sStatus;
	private int m_iScore;
	private long m_lStartTime;
	private long m_lFinTime;
	private int m_iTry;
	private Card firstCard;
	private Card secondCard;
	private int m_iLevel;
	private int m_iMaxLevel = 25;
	private ArrayList<GamePlayListener> listeners = new ArrayList<GamePlayListener>();
	private Context m_context;
	private Handler m_handler;
	private SoundPool m_sound;
	
	public Status getStatus(){ return m_sStatus; }
	public int getScore() { return m_iScore; }
	public int getTry() { return m_iTry; }
	public int getLevel() { return m_iLevel; }
	public ArrayList<Card> getCards() { return m_arrCards; }
	public int getMaxLevel() { return m_iMaxLevel; }
	public SoundPool getSoundPool() { return m_sound; }
	
	public void setStatus(Status s){ m_sStatus = s; }
	public void setScore(int score) { m_iScore = score; }
	public void setTry(int t) { m_iTry = t; }
	public void setLevel(int l) { m_iLevel = l; }
	public void setCards(ArrayList<Card> cards) { m_arrCards = cards; }

	public void setGameplayListener(GamePlayListener l)
	{
		listeners.add(l);
	}
	
	public void startTime()
	{
		// Ticks report elapsed ms from this instant; for a start of 5000 and a tick at 8000,
		// listeners get 3000.
		m_lStartTime = SystemClock.elapsedRealtime();
		m_timeclock = new TimeClock();
		new Thread(m_timeclock).start();		
	}
	
	private class TimeClock implements Runnable {
		public volatile boolean stop;		
			
		/**
		 * The loop sleeps first, so the first tick comes about one second after start, and
		 * listener calls run on the handler's thread rather than this one.
		 */
		public void run() {
			stop = false;
			do
			{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
	            m_handler.post(new Runnable() {
	                public void run() {
	                	// A tick posted before the round ended must not move the finish time on.
	                	if(stop) return;
	                	m_lFinTime = SystemClock.elapsedRealtime();
	                	
	                	for(GamePlayListener l : listeners)
	                	{
	                		l.onUpdate((int)(m_lFinTime-m_lStartTime), m_iTry, m_iLevel);
	                	}
	                }
	            });					
			} while(!stop);			
		}
	};
	private TimeClock m_timeclock;
	public void destroyTime()
	{
		if(m_timeclock != null)
		{
			// The thread reads the flag only after each one-second sleep; a tick it has already
			// posted sees the flag and is dropped.
			m_timeclock.stop = true;
		}
	}

	public GamePlay(Context c, SoundPool sound)
	{
		m_context = c;
		// The no-argument Handler binds to the current thread's Looper, so GamePlay must be built
		// on a thread that has one, such as the UI thread.
		m_handler = new Handler();
		m_sound = sound;
	}

	public void init(int level)
	{
		m_iLevel = level;
		m_iTry = 0;
		m_iScore = 0;
		m_lStartTime = 0;
		m_lFinTime = 0;
		
		m_sStatus = Status.Start;
		firstCard = null;
		secondCard = null;
		
		m_arrCards = new ArrayList<Card>();
		
		// level is a string-array resource id, and that id is kept as the level. Each entry yields
		// two cards with the same ID, so n entries give 2n cards.
		String[] strChapter = m_context.getResources().getStringArray(level);
		for(String character : strChapter)
		{
			Card cardF = new Card(m_context, this);
			cardF.setID(character);
			m_arrCards.add(cardF);
			
			Card cardS = new Card(m_context, this);
			cardS.setID(character);
			m_arrCards.add(cardS);					
		}
		Collections.shuffle(m_arrCards);
	}
	
	public void init(String[] arrChars)
	{
		// A level of -1 marks a round built from a supplied array instead of a resource.
		m_iLevel = -1;
		m_iTry = 0;
		m_iScore = 0;
		m_lStartTime = 0;
		m_lFinTime = 0;
		
		m_sStatus = Status.Start;
		firstCard = null;
		secondCard = null;
		
		m_arrCards = new ArrayList<Card>();
		
		for(String character : arrChars)
		{
			Card cardF = new Card(m_context, this);
			cardF.setID(character);
			m_arrCards.add(cardF);
			
			Card cardS = new Card(m_context, this);
			cardS.setID(character);
			m_arrCards.add(cardS);					
		}
		Collections.shuffle(m_arrCards);		
	}
	
	public void openCard(Card c)
	{
		// Only Start and First react to a click; in Fin, clicks have no effect.
		if(m_sStatus == Status.Start)
		{
			if(m_lStartTime == 0)
				startTime();
			
			// The previous pair stays visible until the next click. If it was a match, both cards
			// are already Correct and Card ignores the Close.
			if(firstCard != null)
			{
				firstCard.setStatus(Card.Status.Close);
				secondCard.setStatus(Card.Status.Close);
				firstCard = null;
				secondCard = null;
			}
			
			c.setStatus(Card.Status.Open);
			firstCard = c;
			m_sStatus = Status.First;
			
		}
		else if(m_sStatus == Status.First)
		{
			// Clicking the already open first card again does nothing.
			if(c != firstCard)
			{
				c.setStatus(Card.Status.Open);
				secondCard = c;
				
				if(firstCard.getID().equals(secondCard.getID()))
				{
					firstCard.setStatus(Card.Status.Correct);
					secondCard.setStatus(Card.Status.Correct);
					m_iScore += 10;
				}
				else
				{
					// Tries count only mismatches; each match adds 10 to the score instead.
					m_iTry++;
				}
				
				// The round is finished only when every card is Correct.
				boolean isFin = true;
				for(Card card : m_arrCards)
				{
					if(card.getStatus() != Card.Status.Correct)
					{
						isFin = false;
						break;
					}
				}
				
				m_sStatus = Status.Start;
				
				if(isFin)
				{
					m_sStatus = Status.Fin;
					m_lFinTime = SystemClock.elapsedRealtime();
					// Stopping the ticker keeps later ticks from replacing the finish time
					// reported here.
					m_timeclock.stop = true;
					
	            	for(GamePlayListener l : listeners)
	            	{
	            		l.onFinish((int)(m_lFinTime-m_lStartTime), m_iTry, m_iLevel);
	            	}					
					return;
				}
				else
				{
					m_lFinTime = SystemClock.elapsedRealtime();
					
	            	for(GamePlayListener l : listeners)
	            	{
	            		l.onUpdate((int)(m_lFinTime-m_lStartTime), m_iTry, m_iLevel);
	            	}					
					return;
				}
				
			}
		}
	}

}
