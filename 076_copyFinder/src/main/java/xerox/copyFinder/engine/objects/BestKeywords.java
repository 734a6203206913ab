/*
 * Picks up to N keywords from a KeywordList and merges entries whose texts contain one another. It
 * admits at most one dictionary word per call and, once the result is full, swaps in heavier
 * candidates. Two pieces of state carry across calls to get: lastDictPosition, and the threshold
 * Weight, which each call lowers to the smallest weight it kept.
 */
package xerox.copyFinder.engine.objects;

import xerox.copyFinder.exceptions.ObjectException;
import xerox.copyFinder.utils.Traces;

public class BestKeywords
{
	public static final int NEXT = 0;
	public static final int BEST = 1;
	private KeywordList keywordList ;
	private Weight treeshold;
	/**
	 * Index in keywordList of the last dictionary word taken; -1 lets the first call take any. It
	 * is never reset, so each later call only takes a dictionary word that lies after it.
	 */
	private int lastDictPosition = -1;

	public BestKeywords(KeywordList k, Weight threeshold)
	{
		keywordList = k;
		this.treeshold = threeshold;
	}
	
	/**
	 * Scans keywordList once, in order. With strategy BEST a later dictionary word can displace an
	 * earlier one; any other value, such as NEXT, keeps the first.
	 */
	public KeywordList get(int strategy , int N) throws ObjectException 
	{
		KeywordList bestKeywords = new KeywordList();
		int i = 0 , j = 0;
		int dictCounter = 0 ;
		int nb = keywordList.size();
		Keyword keyword;
		float currentWeight;
		boolean find ;

		for (i = 0; i < nb; i++)
		{
			currentWeight = keywordList.getKeyword(i).getWeight();
			find  =  false ;
			for ( j = 0 ; j < bestKeywords.size() ; j ++)
			{
				// For example, if "car" is already kept and "Cars" arrives, "cars" contains "car",
				// so "Cars" overwrites that slot and no new entry is added.
				keyword = longestMatch ( keywordList.getKeyword(i), bestKeywords.getKeyword(j) );
				if ( ! keyword.getText().equals("") )
				{
					bestKeywords.replaceKeyword(keyword, j);
					find = true ;
					break ;
				}
				else if ( bestKeywords.getKeyword(j).getText().equalsIgnoreCase( keywordList.getKeyword(i).getText() ) &&
					bestKeywords.getKeyword(j).getWeightAsFloat().compareTo(keywordList.getKeyword(i).getWeightAsFloat()) > 0 )
				{
					find = true ;
					break ;
				}
			}
			
			if ( find == false ) 
			{
				if ( bestKeywords.size() < N )
				{
					// While below N entries, a keyword is admitted only if its weight is under the
					// threshold, unless it is a non-numeric dictionary word, which skips the
					// weight test.
					if ( new Float(currentWeight).compareTo ( treeshold.toFloat() ) < 0  || 
						( keywordList.getKeyword(i).isFromDictionary() && ! keywordList.getKeyword(i).isANumber() )  )
					{
						if ( keywordList.getKeyword(i).isFromDictionary() && ! keywordList.getKeyword(i).isANumber() )
						{
							// dictCounter is local, so only one dictionary word is admitted per
							// call this way.
							if ( dictCounter < 1 )
							{
								if ( i > lastDictPosition )
								{
									bestKeywords.addKeyword( keywordList.getKeyword(i) );
									dictCounter ++ ;
									lastDictPosition = i;
								}
							}
							else if ( strategy == BEST )
							{
								for ( j = 0 ; j< bestKeywords.size() ; j++)
								{
									if ( bestKeywords.getKeyword(j).isFromDictionary() && 
										 ! bestKeywords.getKeyword(j).isANumber() &&
										bestKeywords.getKeyword(j).getWeightAsFloat().compareTo(new Float(currentWeight)) < 0)
									{
										bestKeywords.remove(j);
										bestKeywords.addKeyword( keywordList.getKeyword(i) );
										break;
									}
								}
							}
						}
						else if ( ! keywordList.getKeyword(i).isANumber() )
						{
							bestKeywords.addKeyword( keywordList.getKeyword(i) );
						}
					}
				}
				else
				{
					j = 0;
					if ( keywordList.getKeyword(i).isFromDictionary() && ! keywordList.getKeyword(i).isANumber() )
					{
						while ( j< bestKeywords.size() )
						{
							boolean condition = false ;
							// When the result is full, the first eligible dictionary word is
							// weighed against slot 0 only. The counter and lastDictPosition
							// advance even if that word is lighter and nothing is replaced.
							if ( dictCounter < 1 )
							{
								if ( lastDictPosition < i )
								{
									condition = true;
									dictCounter ++ ;
									lastDictPosition = i;
								}
							}
							else if ( strategy == BEST )
							{
								condition = ( bestKeywords.getKeyword(j).isFromDictionary() && ! bestKeywords.getKeyword(j).isANumber() );
							}
							if (  condition  )
							{
								if ( keywordList.getKeyword(i).getWeightAsFloat().compareTo(bestKeywords.getKeyword(j).getWeightAsFloat()) > 0 )
								{
									bestKeywords.remove(j);
									bestKeywords.addKeyword(keywordList.getKeyword(i) );
								}
								break ;
							}
							j ++ ;
						}
					}
					else if ( ! keywordList.getKeyword(i).isANumber() )
					{
						// replace the lowest-weight keyword if the current one weighs more
						int position = -1;
						// Starting minimum, set above the weights expected; position stays -1 only
						// if the result is empty or every weight is at least this large.
						Float smalestWeight = new Float(10000000000.0f);
						j=0;
						while ( j< bestKeywords.size()  )
						{
							if ( new Float(bestKeywords.getKeyword(j).getWeight() ).compareTo(smalestWeight) < 0)
							{
								smalestWeight = new Float(bestKeywords.getKeyword(j).getWeight());
								position = j;
							}
							j++;
						}
						if ( position != -1 )
						{
							// A replacement needs the candidate both heavier than the lightest
							// entry and still under the threshold.
							if ( new Float(currentWeight).compareTo(smalestWeight) > 0 && new Float(currentWeight).compareTo(treeshold.toFloat() )<0)
							{
								bestKeywords.remove(position);
								bestKeywords.addKeyword( keywordList.getKeyword(i) );
							}
						}
					}
				}
			}
			
			
		}
		
		//THRESHOLD CALCUL
		//cherche le min dans bestkeywords
		for ( i = 0 ; i < bestKeywords.size(); i ++)
		{
			Keyword k = bestKeywords.getKeyword(i);
			Traces.traceln2("keyword is :'" + k.getText()+"'");
			Traces.traceln2("come from dictionary "+ k.isFromDictionary() );
			Traces.traceln2("is number "+ k.isANumber()  );
			Traces.traceln2("weight is :"+ k.getWeight() );
			// Mutates the Weight object passed to the constructor, so the lowered threshold
			// applies to later calls.
			if ( new Float(k.getWeight()).compareTo(treeshold.toFloat())< 0)
				treeshold.set(k.getWeight());
		}
		return bestKeywords;
	}
	
	// Returns the keyword whose text contains the other's, or an empty keyword.
	private Keyword longestMatch(Keyword k1, Keyword k2)
	{
		// Lower-casing makes the containment test case-insensitive. On equal texts k1, the
		// candidate, is returned.
		String k1Text = k1.getText().toLowerCase();
		String k2Text = k2.getText().toLowerCase();
		if ( k1Text.indexOf(k2Text) != -1 )
			return k1 ;
		else if ( k2Text.indexOf(k1Text) != -1 )
			return k2 ;
		else
			return new Keyword() ;
	}
}
