package com.cymelia.docushare.msg2mailmsg;

public class Util { 


    /**
     * Returns false only when the brackets are unbalanced and the text contains a Word 2003 XML
     * link; unbalanced text without that link still counts as HTML.
     */
    public boolean checkHTMLformat(String text)
    {
    	boolean bracketsOk = checkBrackets(text);
    	if ( !bracketsOk ) {
    		if (text.contains("<a href=\"http://schemas.microsoft.com/office/word/2003/wordml")) {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
	public boolean checkBrackets(String text)
	{
		char open = '<';
		char close = '>';
		return check(text, open, close);
	}
	
	/**
	 * Returns true only when every run of open characters is matched by the following run of close
	 * characters.
	 */
	public boolean check(String text, char open, char close)
	{
		// Local to each check, so one unbalanced text does not affect later checks.
		boolean balanced = true;
		char[] chars = text.toCharArray();
		int index = 0;
		// overall count of open minus close characters
		int approxOpen = 0;
		int diff = 0;
		for (index = 0; index < chars.length; index++)
		{
			if (chars[index] == open)
				approxOpen++;
			if (chars[index] == close)
				approxOpen--;
		}
		
		index = 0;
		// Once balanced turns false, the loop ends and the method returns false.
		while (index < chars.length && balanced) {
			// count a run of open characters
			for (; index < chars.length; index++) {
				// With open and close different, the second test always holds; it matters only
				// when both are the same character.
				if (chars[index] == open && chars[index] != close) {
					diff++;		
				} else if (chars[index] == close) {
					break;
				}
			}
	
			// count the following run of close characters
			for (; index < chars.length; index++) {
				if (chars[index] == close && chars[index] != open) {
					diff--;
				} else if (chars[index] == open) {
					break;
				}
			}
	
			// diff carries across runs, so "<<>>" ends at 0, while "<<>" leaves 1 and marks the
			// text unbalanced.
			if (diff != 0)
				balanced = false;
	
			if (diff > 0) {
				if (approxOpen != 0)
					return false;
			}
			if (diff < 0) {
				if (approxOpen != 0)
					return false;
			}
		}
	
		if (balanced == true) {
			return balanced;
		} else {
			if (approxOpen == 0)			
				return false;
			else
				return false;
		}
	
	}

}
