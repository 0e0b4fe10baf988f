/*
 * Drives the calculator as a state machine between the button labels and MyView, keeping the mode
 * in DisplayState. It holds three MyNumber operands, for the first, second and result values, plus
 * wordNumber for editing the word size. Digit presses go to the operand chosen by the current
 * state. An operator moves WRITING_FIRST to WRITING_SECOND, "=" computes the result into
 * SHOWING_ALL, and an operator pressed on a shown result starts an animation whose end, in
 * animationFinished, carries the result forward as the new first operand. After changes,
 * setStringToDisplay pushes the strings for the current base to the view and redraws it. Setup
 * must run in this order: the constructor, setButtonLists, setSelectorButtons, then setButtons,
 * all before any click is handled.
 */
package com.torvivo.calcapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

public class MyControler {

	private Activity activity;	
	private MyView myView;
	private Button[] binButtons;
	private Button[] decButtons;
	private Button[] hexButtons;
	
	private Button selectorBin;
	private Button selectorHex;
	private Button selectorDec;
	
	private Button compButton;
    private Button wordButton;
    private Button plusMinusButton;
	
	private MyNumber number1 = new MyNumber();
	private MyNumber number2 = new MyNumber();
	/**
	 * Starts as "AND" and is set to "" by clear.
	 */
	private String operation = "AND";
	private MyNumber number3 = new MyNumber();
	private MyNumber wordNumber = new MyNumber();
	
	/**
	 * Vertical offset for toasts, taken as 3/16 of the screen height; a 1920 px screen gives 360.
	 */
	private int toastOffset;
		
	/**
	 * Holds the operator chosen while a result is shown, until the animation ends and
	 * animationFinished moves it into operation.
	 */
	private String tmpOperation;
	
	public MyControler(Activity a, MyView mv){
		// Every new controller restarts in WRITING_FIRST with BIN, whatever the static state held
		// before.
		DisplayState.setState(DisplayState.WRITING_FIRST);
		DisplayState.setType(DisplayState.BIN);
		activity = a;
		myView = mv;
		mv.setControler(this);
		
		float offset = 3.0f/16.0f;
		
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        toastOffset = (int) (size.y*offset);
	}
	
	public void setButtonLists(Button[] binButtons,Button[] hexButtons, Button[] decButtons){
		this.binButtons = binButtons;
		this.hexButtons = hexButtons;
		this.decButtons = decButtons;
	}
	
	public void setSelectorButtons(Button selectorBin, Button selectorHex, Button selectorDec){
		this.selectorBin = selectorBin;
		this.selectorHex = selectorHex;
		this.selectorDec = selectorDec;
	}
    
    public void setButtons(Button comp, Button word, Button plusMinus){
    	this.compButton = comp;
    	this.wordButton = word;
    	this.plusMinusButton = plusMinus;    	
    	// plusMinusButton is assigned above because both state methods use it.
    	setCompButtonState();
    	setPlusMinusState();
    	word.setText(DisplayState.getWord()+" bit");
    }
    
    /**
     * When comp is on, +/- is enabled only in DEC, as decided by setPlusMinusState; when comp is
     * off, +/- is always disabled.
     */
    private void setCompButtonState(){
    	if(DisplayState.getComp()){
    		compButton.setTextColor(activity.getResources().getColor(R.color.compActive));
    		setPlusMinusState();
    	}else{
    		compButton.setTextColor(activity.getResources().getColor(R.color.compInactive));
    		plusMinusButton.setEnabled(false);
    	}
    }
    
    private void setPlusMinusState(){
    	if(DisplayState.getType()==DisplayState.DEC && DisplayState.getComp()){
    		plusMinusButton.setEnabled(true);
    	}else{
    		plusMinusButton.setEnabled(false);
    	}
    }
	
    /**
     * In SHOWING_WORD the digits build wordNumber in decimal with no toast on rejection, because
     * the 2 to 48 range is checked only when "=" is pressed. Any other state ignores digits.
     */
    private void addToNumber(String value){
		switch(DisplayState.getState()){   		
    		case DisplayState.WRITING_FIRST:
    			if(DisplayState.getType()==DisplayState.BIN){
    				if(!number1.addToBinString(value)){
    					showToast("Max number of bits "+DisplayState.getWord());
    				}
    			}else if(DisplayState.getType()==DisplayState.HEX){
    				if(!number1.addToHexString(value)){
    					showToast("Max Number is "+DisplayState.getMaxString());
    				}
    			}else if(DisplayState.getType()==DisplayState.DEC){
					if(!number1.addToDecString(value)){
						// The sign of the current value picks the message; zero or a negative
						// value shows the minimum.
						if(number1.getNumber()>0){
							showToast("Max Number is "+DisplayState.getMaxString());
						}else{
							showToast("Min Number is -"+DisplayState.getMaxString());
						}						
					}
    			}
    			break;
    			
    		case DisplayState.WRITING_SECOND:
    			if(DisplayState.getType()==DisplayState.BIN){
    				if(!number2.addToBinString(value)){
    					showToast("Max number of bits "+DisplayState.getWord());
    				}    				
    			}else if(DisplayState.getType()==DisplayState.HEX){
    				if(!number2.addToHexString(value)){
    					showToast("Max Number is "+DisplayState.getMaxString());
    				}
    			}else if(DisplayState.getType()==DisplayState.DEC){ 
    				if(!number2.addToDecString(value)){
    					if(number2.getNumber()>0){
    						showToast("Max Number is "+DisplayState.getMaxString());
						}else{
							showToast("Min Number is -"+DisplayState.getMaxString());
						}
    				}	    				
    			}
				break;
				
    		case DisplayState.SHOWING_WORD:
    			wordNumber.addToDecString(value);
    			break;
    			
    		default:
    			break;
        }
	}
    
    /**
     * The operator is stored in every state, but the state changes only from WRITING_FIRST or
     * SHOWING_ALL.
     */
    private void setOperation(String operation){
		this.operation = operation;
		if(DisplayState.getState()==DisplayState.WRITING_FIRST){
			DisplayState.setState(DisplayState.WRITING_SECOND);		
			myView.setOperation(operation);
		}else if(DisplayState.getState()==DisplayState.SHOWING_ALL){
			DisplayState.setState(DisplayState.ANIMATING_TO_SECOND);
			// Saved separately because animationFinished sets operation from tmpOperation.
			tmpOperation = operation;			
			myView.startAnimation();			
		}
	}
	    
    private void setEqual(String value){		
		// Only a complete second operand can be evaluated. Each branch stores the result in
		// number3 and then updates the line width and the strings.
		if(DisplayState.getState()==DisplayState.WRITING_SECOND){			
			DisplayState.setState(DisplayState.SHOWING_ALL);
			if(operation.equals("AND")){
				number3.setNumber(number1.getNumber() & number2.getNumber());
				myView.setLineWidth();
				setStringToDisplay();
			}else if(operation.equals("OR")){
				number3.setNumber(number1.getNumber() | number2.getNumber());
				myView.setLineWidth();
				setStringToDisplay();
			}else if(operation.equals("+")){
				number3.addNumbers(number1.getNumber(),number2.getNumber());
				myView.setLineWidth();
				setStringToDisplay();
			}else if(operation.equals("-")){
				number3.subtractNumbers(number1.getNumber(),number2.getNumber());
				myView.setLineWidth();
				setStringToDisplay();
			}else if(operation.equals("XOR")){
				number3.setNumber(number1.getNumber() ^ number2.getNumber());
				myView.setLineWidth();
				setStringToDisplay();
			}	
		}else if(DisplayState.getState()==DisplayState.SHOWING_WORD){
			// For example, 8 is accepted and sets maxNumber to 256, then clear resets every
			// operand; 50 only shows a toast and stays in word mode.
			if(wordNumber.getNumber()>=DisplayState.MIN_WORD && wordNumber.getNumber()<=DisplayState.MAX_WORD){
				DisplayState.setWord(wordNumber.getNumber());
				DisplayState.setState(DisplayState.WRITING_FIRST);
				clear();		
				setStringToDisplay();
				wordButton.setText(wordNumber.getNumber()+ " bit");
			}else{
				showToast("Number of bits must be between " + DisplayState.MIN_WORD + " and " + DisplayState.MAX_WORD);
			}
		}
	}
    
    private void shiftOperation(String operation){
		if(DisplayState.getState()==DisplayState.WRITING_FIRST){
			number1.shift(operation);
		}else if(DisplayState.getState()==DisplayState.WRITING_SECOND){
			number2.shift(operation);
		}else if(DisplayState.getState()==DisplayState.SHOWING_ALL){			
			number3.shift(operation);			
		}
		setStringToDisplay();
	}
    
    private void notOperation(){
		if(DisplayState.getState()==DisplayState.WRITING_FIRST){
			number1.not();
		}else if(DisplayState.getState()==DisplayState.WRITING_SECOND){
			number2.not();
		}else if(DisplayState.getState()==DisplayState.SHOWING_ALL){			
			number3.not();			
		}
		setStringToDisplay();
	}

    /**
     * Flips the signed flag, then calls applay2Comp on every operand in use in the current state:
     * only the first while writing it, and all three while a result is shown.
     */
    private void operation2Comp(){
    	DisplayState.toggleComp();
    	setCompButtonState();
    	if(DisplayState.getState()==DisplayState.WRITING_FIRST){
			number1.applay2Comp();
		}else if(DisplayState.getState()==DisplayState.WRITING_SECOND){			
			number1.applay2Comp();
			number2.applay2Comp();
		}else if(DisplayState.getState()==DisplayState.SHOWING_ALL){			
			number1.applay2Comp();
			number2.applay2Comp();
			number3.applay2Comp();
		}
		setStringToDisplay();
	}
    
    private void wordOperation(){
    	
    	// Pressing the word button again in word mode behaves like "=" and commits the size.
    	if(DisplayState.getState()==DisplayState.SHOWING_WORD){    		
    		setEqual("");
    	}else{
    		// This call must run before the state changes, because selectorClicked does nothing
    		// while in SHOWING_WORD.
    		selectorClicked("DEC");
    		DisplayState.setState(DisplayState.SHOWING_WORD);
    		// Preloads the current size so the user edits from it.
    		wordNumber.setNumber(DisplayState.getWord());
    	}
    	setStringToDisplay(); 
	}

	/**
	 * Only the operand being typed, or the word size, can lose a digit; a shown result is left
	 * alone.
	 */
	private void removeFromNumber(){    	

		switch(DisplayState.getState()){
			case DisplayState.WRITING_FIRST:
				delPressed(number1);
				setStringToDisplay();
    			break;
    		case DisplayState.WRITING_SECOND:
    			delPressed(number2);
    			setStringToDisplay();
				break;
    		case DisplayState.SHOWING_WORD:
    			delPressed(wordNumber);
    			setStringToDisplay();
    			break;
    		default:
    			break;
		}
	}
	
	/**
	 * Picks the delete method that matches the current base.
	 */
	private void delPressed(MyNumber n){
		switch(DisplayState.getType()){
    		case DisplayState.BIN:
    			n.delBin();
    			break;
    		case DisplayState.HEX:
    			n.delHex();
    			break;
    		case DisplayState.DEC:    
    			n.delDec();	 
    			break;
    		default:
    			break;
    	}    
	}
	
	private void onPlusMinus(){
		MyNumber currNumber = null;
		switch(DisplayState.getState()){
			case DisplayState.WRITING_FIRST:
				currNumber = number1;
				break;
    		case DisplayState.WRITING_SECOND:    			
    			currNumber = number2;
				break;
    		case DisplayState.SHOWING_ALL:    			
    			currNumber = number3;
				break;
    		default:
    			break;
		}
		
		if(currNumber != null){
			// Negation is applied only up to the signed limit. With word 16 and comp on the limit
			// is 32768, so 40000 is left as it is, while a negative value always passes.
			if(currNumber.getNumber()<=DisplayState.getMaxNumberWithComp()){
				currNumber.setNumber(0 - currNumber.getNumber());
			}
			setStringToDisplay();
		}	
	}
	
	/**
	 * Resets the operands, the operator and the state, but leaves wordNumber and the DisplayState
	 * settings as they are.
	 */
	private void clear(){
		number1.clear();
		number2.clear();
		number3.clear();		
		operation = "";
		DisplayState.setState(DisplayState.WRITING_FIRST);
		myView.resetPositions();
		setStringToDisplay();
		myView.invalidate();
	}

	/**
	 * Always pushes all three operand strings in the current base, along with the operator and the
	 * word string. It then rebuilds the info line, the word length and the scroll bar before
	 * redrawing.
	 */
	private void setStringToDisplay(){
		switch(DisplayState.getType()){
			case DisplayState.BIN:
				myView.setString1(number1.getBinString());
				myView.setString2(number2.getBinString());
				myView.setString3(number3.getBinString());
				break;
			case DisplayState.HEX:
				myView.setString1(number1.getHexString());
				myView.setString2(number2.getHexString());
				myView.setString3(number3.getHexString());
				break;
			case DisplayState.DEC:   
				myView.setString1(number1.getDecString());
				myView.setString2(number2.getDecString());
				myView.setString3(number3.getDecString());
				break;
			default:
				break;
		}	
		
		myView.setOperation(operation);
		myView.setWordString(wordNumber.getDecString());	
		
		myView.makeInfoString();
		myView.setMaxWordLength();
		myView.makeScrollBar();
		myView.invalidate();
	}
		
	/**
	 * Only the end of ANIMATING_TO_SECOND matters. For example, 5 + 3 = 8 followed by "-" becomes
	 * a first operand of 8 with an empty second operand and operation "-".
	 */
	public void animationFinished(){
		switch(DisplayState.getState()){
			case DisplayState.ANIMATING_TO_SECOND:
				Log.i("Controler", " animation to second finished");
				number1.setNumber(number3.getNumber());
				number2.clear();	
				number3.clear();
				operation = tmpOperation;
				DisplayState.setState(DisplayState.WRITING_SECOND);
				myView.resetPositions();
				setStringToDisplay();
				break;
			default:
				break;
		}
	}
	
	public void buttonClicked(String s) {		
		
		if(s.equals("0") || s.equals("1")){		
			addToNumber(s);
		}else if(  s.equals("2") || s.equals("3") || s.equals("4") || s.equals("5") ){
			addToNumber(s);
		}else if(  s.equals("6") || s.equals("7") || s.equals("8") || s.equals("9") ){
			addToNumber(s);
		}else if(  s.equals("A") || s.equals("B") || s.equals("C") || s.equals("D") ){
			addToNumber(s);
		}else if(  s.equals("E") || s.equals("F") ){
			addToNumber(s);
		}else if(  s.equals("+") || s.equals("-") || s.equals("AND") || s.equals("OR") || s.equals("XOR") ){
			setOperation(s);
			Log.i("Operation: ",s);
		}else if(  s.equals("=")){
			setEqual(s);
			Log.i("Equals: ",s);
		}else if(  s.equals("AC")){
			Log.i("AC ",s);
			clear();
		}else if(  s.equals("DEL")){
			removeFromNumber();
		}else if( s.equals("<<") || s.equals(">>")){
			shiftOperation(s);
		}else if( s.equals("NOT")){
			notOperation();
		}else if( s.equals("2's comp") || s.equals("signed")){			
			operation2Comp();	
		}else if( s.equals(wordButton.getText())){			
			wordOperation();	
		}else if( s.equals("+/-")){			
			onPlusMinus();	
		}
		
		// Refreshes the display after every press, even when the label matched no command.
		setStringToDisplay(); 		          
	}

	public void selectorClicked(String s){	
		Log.i("SELECTOR", s);
		// Base changes are ignored in word mode, which keeps DEC while the size is typed.
		if(DisplayState.getState()!=DisplayState.SHOWING_WORD){			
		
			if(s.equals("BIN")){
				DisplayState.setType(DisplayState.BIN);
				// BIN disables digits 2 to 9 and A to F; HEX enables every digit, and DEC disables
				// only A to F.
				for(Button b : binButtons){ b.setEnabled(true); }
				for(Button b : decButtons){ b.setEnabled(false);}
				for(Button b : hexButtons){ b.setEnabled(false);}		
				selectorBin.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_active));
				selectorHex.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_inactive));
				selectorDec.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_inactive));		
				selectorBin.setTypeface(Typeface.DEFAULT_BOLD);
				selectorHex.setTypeface(Typeface.DEFAULT);
				selectorDec.setTypeface(Typeface.DEFAULT);
				selectorBin.setTextColor(Color.WHITE);
				selectorHex.setTextColor(Color.GRAY);
				selectorDec.setTextColor(Color.GRAY);
			}else if(s.equals("HEX")){
				DisplayState.setType(DisplayState.HEX);
				for(Button b : binButtons){ b.setEnabled(true); }
				for(Button b : decButtons){ b.setEnabled(true);}
				for(Button b : hexButtons){ b.setEnabled(true);}	
				selectorBin.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_inactive));
				selectorHex.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_active));
				selectorDec.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_inactive));	
				selectorBin.setTypeface(Typeface.DEFAULT);
				selectorHex.setTypeface(Typeface.DEFAULT_BOLD);
				selectorDec.setTypeface(Typeface.DEFAULT);
				selectorBin.setTextColor(Color.GRAY);
				selectorHex.setTextColor(Color.WHITE);
				selectorDec.setTextColor(Color.GRAY);
			}else if(s.equals("DEC")){
				DisplayState.setType(DisplayState.DEC);
				for(Button b : binButtons){ b.setEnabled(true); }
				for(Button b : decButtons){ b.setEnabled(true);}
				for(Button b : hexButtons){ b.setEnabled(false);}
				selectorBin.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_inactive));
				selectorHex.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_inactive));
				selectorDec.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_active));
				selectorBin.setTypeface(Typeface.DEFAULT);
				selectorHex.setTypeface(Typeface.DEFAULT);
				selectorDec.setTypeface(Typeface.DEFAULT_BOLD);
				selectorBin.setTextColor(Color.GRAY);
				selectorHex.setTextColor(Color.GRAY);
				selectorDec.setTextColor(Color.WHITE);
			}
			// Re-evaluates +/-, since it depends on the base as well as the signed flag.
			setPlusMinusState();
			setStringToDisplay();
			myView.resetPositions();	
			myView.setLineWidth();			
		}			
	}
	
	public void showToast(String text){
		Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
		// Places the toast at the top of the screen, shifted down by toastOffset.
		toast.setGravity(Gravity.TOP, 0, toastOffset);
		toast.show();
	}
	
	
	public void test(){
	}
	
	@Override
    public String toString(){
    	String result = ""; 
    	result += "     " + number1.getBinString()+" ("+number1.getDecString()+")\n";
    	result += "AND  " + number2.getBinString()+" ("+number2.getDecString()+")\n";
    	result += "----------------\n";
    	result += "     " + number3.getBinString()+" ("+number3.getDecString()+")\n";
    	result += "----------------\n";    
    	
    	MyNumber pom = new MyNumber();
    	pom.setNumber(number3.getNumber()>>5);
    			
    	result += ">>   " + pom.getBinString() +"\n";
    	return result;
    	
    }
	

}
