/*
 * Keeps the calculator's shared display settings in static fields: the input or animation state,
 * the number base, the signed flag and the word size in bits. It also holds maxNumber, which is
 * derived from the word size. setWord recomputes maxNumber as 2^word, while setMaxNumber
 * overwrites it on its own. getMaxNumberWithComp halves that range when the signed flag is on.
 * getMaxString uses these values to format the largest enterable value in the current base.
 */
package com.torvivo.calcapp;

public class DisplayState {	
	
	public static final int DEFAULT 				= 0;
	//state
	public static final int WRITING_FIRST			= 1;
	public static final int WRITING_SECOND			= 2;
	public static final int SHOWING_ALL				= 3;
	public static final int ANIMATING_TO_SECOND		= 4;
	public static final int ANIMATING_TO_FIRST		= 5;
	public static final int ANIMATING_LINE			= 6;
	public static final int SHOWING_WORD			= 7;

	//type
	public static final int BIN						= 11;
	public static final int HEX						= 12;
	public static final int DEC						= 13;
	
	public static final int MIN_WORD				= 2;
	public static final int MAX_WORD				= 48;
		
	private static int state = DEFAULT;	
	private static int type = BIN;	
	private static boolean comp = false;
	private static int word = 16;
	/**
	 * Starts at 2^16 = 65536, one more than the largest unsigned 16-bit value.
	 */
	private static long maxNumber = (long)Math.pow(2, word);
    
	
    public static int getState() {
		return state;
	}
	public static void setState(int state) {
		DisplayState.state = state;
	}
	public static int getType() {
		return type;
	}
	public static void setType(int type) {
		DisplayState.type = type;
	}

	public static boolean getComp(){
		return comp;
	}
	
	public static void setComp(Boolean comp){
		DisplayState.comp = comp;
	}

	public static void toggleComp(){
		comp = !comp;
	}
	
	public static int getWord() {
		return word;
	}

	/**
	 * The word size is cast to int, but the power is taken from the long argument; word 8 gives
	 * maxNumber 256.
	 */
	public static void setWord(long word) {
		DisplayState.word = (int)word;
		DisplayState.maxNumber = (long)Math.pow(2, word);
	}
	public static long getMaxNumber() {
		return maxNumber;
	}
	public static void setMaxNumber(long maxNumber) {
		DisplayState.maxNumber = maxNumber;
	}	
	
	/**
	 * With comp on, 65536 becomes 32768, so half the range is left for each sign.
	 */
	public static long getMaxNumberWithComp(){
		if(comp){
			return maxNumber/2;
		}else{
			return maxNumber;
		}
	}
	
	public static String getTypeString(){
		return type==BIN?"BIN" : 
    		   	 		type==HEX?"HEX" :
    		   	 		type==DEC?"DEC" : "";
	}
	
	/**
	 * BIN yields an empty string. HEX uses the unsigned limit even when comp is on, while DEC uses
	 * the signed limit.
	 */
	public static String getMaxString(){
		String result = "";
		switch (type) {
    		case BIN:
    			break;
    		case HEX:    
    			long num = getMaxNumber()-1;
    			// The digits are reversed before grouping so that spaces are counted from the
    			// least significant digit; word 20 gives FFFFF, shown as "F FFFF".
    			result = new StringBuffer(Long.toHexString(num)).reverse().toString();
    			String resultTmp = "";
    			for(int i=0;i<result.length();i++){
    				if(i!=0&&i%4==0){
    					resultTmp += " ";
    				}
    				resultTmp += result.charAt(i);    		 	        			       
    			 }    			
    			result = new StringBuffer(resultTmp).reverse().toString().toUpperCase();
    			break;
    		case DEC:    
    			// Word 16 gives 65535, shown as "65 535", or 32767, shown as "32 767", when
    			// signed.
    			num = getMaxNumberWithComp()-1;
    			result = new StringBuffer(Long.toString(num)).reverse().toString();
    			resultTmp = "";
    			for(int i=0;i<result.length();i++){
    				if(i!=0&&i%3==0){
    					resultTmp += " ";
    				}
    				resultTmp += result.charAt(i);    		 	        			       
    			}    		 			
    			result = new StringBuffer(resultTmp).reverse().toString();
    			break;
    		default:
    			break;
    	}
		return result;
	}
	
	
}
