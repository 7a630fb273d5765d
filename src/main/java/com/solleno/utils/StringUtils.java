/*
 * Marks up text with paired tokens, then turns each pair into Android spans for color, bold or
 * relative size. The Pack methods wrap a string in one or more token pairs. FormatEventText calls
 * setSpanBetweenTokens again and again, and each call styles the text between the first pair of a
 * token and removes both tokens.
 */
package com.solleno.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

public class StringUtils {
	/**
	 * Tokens are found by plain substring search, so text that itself contains one of these
	 * sequences is treated as markup.
	 */
	public static final String TokenForWhite ="#w#";
	public static final String TokenForGray ="#gr#";
	public static final String TokenForBlue ="#g#";
	public static final String TokenForRed ="#r#";
	public static final String TokenForYellow ="#y#";
	public static final String TokenForBold ="#b#";
	
	
	public static final String TokenSize14 ="#t#";
	public static final String TokenSize13 ="#d#";
	public static final String TokenSize11 ="#s#";
	
	/**
	 * ARGB values with full alpha.
	 */
	private static final int whiteColor=0xFFFFFFFF;
	public static final int grayColor=0xFFCDC9C8;
	public static final int bluecolor=0xFF1E90FF;
	public static final int redColor=0xFFF52D2D;
	public static final int yellowColor=0XFFFFD700;
	
	
	public static String PackTitile(String str)
	{
		// The literal equals TokenForBold: the bold pair sits outside and the blue pair inside.
		String result="#b#"+TokenForBlue+str+TokenForBlue+"#b#";
		return result;
	}
	
	public static String PackBold(String str)
	{
		String result=TokenForBold+str+TokenForBold;
		return result;
	}
	
	public static String PackIDValue(String str)
	{
		// Size tokens wrap the color tokens; nesting works because each token type is stripped in
		// its own pass.
		String result=TokenSize14+TokenForWhite+str+TokenForWhite+TokenSize14;
		return result;
	}
	
	public static String PackNormal(String str)
	{
		String result=TokenSize13+TokenForWhite+str+TokenForWhite+TokenSize13;
		return result;
	}
	public static String PackCreatorName(String str)
	{
		String result=TokenSize13+TokenForBlue+str+TokenForBlue+TokenSize13;
		return result;
	}
	public static String PackTimeStamp(String str)
	{
		String result=TokenSize11+TokenForRed+str+TokenForRed+TokenSize11;
		return result;
	}
	public static String PackDateRed(String str)
	{
		String result=TokenForRed+str+TokenForRed;
		return result;
	}
	public static String PackDateGray(String str)
	{
		String result=TokenForGray+str+TokenForGray;
		return result;
	}
	public static String packDateWhite(String str){
		String result=TokenForWhite+str+TokenForWhite;
		return result;
	}
	public static String packDateYellow(final String _src){
		return TokenForYellow+_src+TokenForYellow;
	}
	/**
	 * Token types are handled in a fixed order, one pair per loop pass. A token left without a pair
	 * is dropped, so each loop ends.
	 */
	public static CharSequence FormatEventText(CharSequence event_text){

	
		while(event_text.toString().indexOf(TokenForWhite)!=-1){
			event_text=setSpanBetweenTokens(event_text, TokenForWhite, new ForegroundColorSpan(whiteColor));
		}
		while(event_text.toString().indexOf(TokenForBlue)!=-1){
			event_text=setSpanBetweenTokens(event_text, TokenForBlue, new ForegroundColorSpan(bluecolor));
		}
		while(event_text.toString().indexOf(TokenForRed)!=-1){
			event_text=setSpanBetweenTokens(event_text, TokenForRed, new ForegroundColorSpan(redColor));
		}
		while(event_text.toString().indexOf(TokenForGray)!=-1){
			event_text=setSpanBetweenTokens(event_text, TokenForGray, new ForegroundColorSpan(grayColor));
		}
		while(event_text.toString().indexOf(TokenForYellow)!=-1){
			event_text=setSpanBetweenTokens(event_text, TokenForYellow, new ForegroundColorSpan(yellowColor));
		}
		while(event_text.toString().indexOf(TokenForBold)!=-1){
			event_text=setSpanBetweenTokens(event_text, TokenForBold, new StyleSpan(Typeface.BOLD));
		}
		while(event_text.toString().indexOf(TokenSize14)!=-1){
			// Sizes are relative to the TextView's own text size, not absolute.
			event_text=setSpanBetweenTokens(event_text, TokenSize14, new RelativeSizeSpan(0.9333f));
		}
		while(event_text.toString().indexOf(TokenSize13)!=-1){
			event_text=setSpanBetweenTokens(event_text, TokenSize13, new RelativeSizeSpan(0.9866f));
		}
		while(event_text.toString().indexOf(TokenSize11)!=-1){
			event_text=setSpanBetweenTokens(event_text, TokenSize11, new RelativeSizeSpan(0.7333f));
		}
		
		
		
		
		
		// Returns the input unchanged when no token occurs; otherwise a SpannableStringBuilder.
		return event_text;
	
	}
	/**
	 * Applies every style in cs to the text between the first two occurrences of token. Example
	 * for "#b#Hi#b#": start = 0 + 3 = 3 and end = 5, so the span covers [3,5). Deleting 5..8 and
	 * then 0..3 leaves "Hi", with the span shifted to [0,2). With only one occurrence, end is -1
	 * and that single token is deleted. With none, start - tag_len is -1 and the text comes back
	 * as it was.
	 */
	public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... cs) 
	{
		int tag_len=token.length();
	    // Start and end refer to the points where the span will apply
	    int start = text.toString().indexOf(token) +tag_len;
	    int end = text.toString().indexOf(token,start);

	    if (start > -1 && end > -1) 
	    {
	        // Copy the spannable string to a mutable spannable string
	        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
	        for (CharacterStyle c : cs)
	            ssb.setSpan(c, start, end, 0);

	        // Delete the tokens before and after the span
	        ssb.delete(end,end+tag_len);
	        ssb.delete(start - tag_len, start);        
	        text = ssb;
	    }
	    else if (start - tag_len > -1)
	        text = new SpannableStringBuilder(text).delete(start - tag_len, start);

	    return text;
	}
}
