/*
 * Keeps one calculator operand as a long together with its binary, hexadecimal and decimal digit
 * strings, and keeps all four in step through DisplayState's word length and signed flag. Digit
 * entry goes through the addTo*String methods. Each appends a character to the matching string,
 * parses the result and, if it is in range, passes it to setNumber. setNumber runs applay2Comp,
 * which may turn the value into its signed or unsigned form within the word, and then rebuilds the
 * three strings. Add, subtract and shift results are masked to the word before the same path, and
 * the get*String methods only add digit grouping for display.
 */
package com.torvivo.calcapp;

import android.util.Log;

public class MyNumber {

    /**
     * The current value, which can be negative in signed mode.
     */
    private long number;

    /**
     * Ungrouped digit strings that the addTo* methods append to; they are empty after clear() or
     * after deleting the last digit.
     */
    private String binString = "";
    private String hexString = "";
    private String decString = "";

    public MyNumber(){

    }

    public boolean addToDecString(String dig){
        long tmpNumber;
        boolean validInput = true;

        // The digit is appended to the current decimal text, so decString "12" with dig "3" gives
        // the candidate 123.
        String tmp = decString + dig;

        try{
            tmpNumber = Long.parseLong(tmp);
            // SHOWING_WORD stores any value that fits in a long without the range check.
            if(DisplayState.getState() == DisplayState.SHOWING_WORD) { //  maxMin state. do not check range

                number = tmpNumber;

                setNumber(number);
            }
            else { // check range of number
                // Outside SHOWING_WORD the value is accepted only if its magnitude is below
                // DisplayState.getMaxNumberWithComp(), and a rejected digit leaves number and the
                // strings unchanged.
                if (Math.abs(tmpNumber) < DisplayState.getMaxNumberWithComp()) {
                    number = tmpNumber;
                    setNumber(number);
                } else {
                    validInput = false;
                }
            }

        }catch(NumberFormatException e){
            // Text that Long.parseLong cannot read, including values beyond the long range, is
            // reported as invalid input instead of being thrown.
            validInput = false;
        }

        return validInput;

    }

    public boolean addToHexString(String dig){
        long tmpNumber;
        // Starts false, so input counts as valid only when it parses and is below
        // DisplayState.getMaxNumber().
        boolean validInput = false;
        String tmp = hexString + dig;

        try{
            // Hex text "1f" with dig "a" parses as 0x1fa = 506, and a non-hex character throws and
            // is only logged.
            tmpNumber = Long.parseLong(tmp,16);
            if(tmpNumber < DisplayState.getMaxNumber()) {
                number = tmpNumber;
                setNumber(number);
                validInput = true;
            }
        }
        catch(NumberFormatException e){
            Log.i("ERROR", "number format error");
        }

        return validInput;

    }

    public boolean addToBinString(String dig){
        long tmpNumber;
        boolean validInput = false;
        String tmp = binString + dig;

        try{
            // Binary text "101" with dig "1" parses as 0b1011 = 11.
            tmpNumber = Long.parseLong(tmp,2);
            if(tmpNumber < DisplayState.getMaxNumber()) {
                number = tmpNumber;
                setNumber(number);
                validInput = true;
            }
        }
        catch(NumberFormatException e){
            Log.i("ERROR", "number format error");
        }

        return validInput;

    }

    public void maskNumber(){  // mask out not needed bits

            int wordLength = DisplayState.getWord();
            // With word 8 the mask is 0xFF, which keeps the low eight bits, and the strings are
            // rebuilt directly without applay2Comp.
            long mask = (1L << wordLength) - 1;
            number = number & mask;

            setStrings();
    }

    public long getNumber(){
        return this.number;
    }

    public void addNumbers(long num1, long num2){
        // The sum is cut to the word before setNumber, so with word 8, 200 + 100 = 300 becomes 300
        // & 0xFF = 44.
        this.number = num1 + num2;
        //mask out prelivo
        long mask = (1L << DisplayState.getWord()) - 1;
        this.number = this.number & mask;
        setNumber(this.number);
    }

    public void subtractNumbers(long num1, long num2){
        // With word 8, 3 - 5 = -2 is masked to 254 before setNumber sees it.
        this.number = num1 - num2;
        //mask out prelivo
        long mask = (1L << DisplayState.getWord()) - 1;
        this.number = this.number & mask;
        setNumber(this.number);

    }

    public void shift(String operation){
        // The value is masked to the word first, so a negative value is shifted as its unsigned
        // bits, and an empty operand shifts as 0.
        long mask = (1L << DisplayState.getWord()) - 1;
        long tmp = number & mask;

        // With word 8, 0x81 << 1 is 0x102, which is masked to 0x02, and -2 masks to 0xFE and >>
        // gives 0x7F with no sign bit shifted in. Any other operation string returns and leaves
        // number unchanged.
        if(operation.equals("<<")){
            number = tmp << 1;
        }
        else if(operation.equals(">>")){
            number = tmp >> 1;
        }
        else return;

        // mask out prelivo
        number = number & mask;
        setNumber(number);

    }

    public void setNumber(long num){
        this.number = num;

        // applay2Comp may call setNumber again with an adjusted value, so the strings can be
        // rebuilt twice, and this outer setStrings then works on the final number.
        applay2Comp();

        setStrings();

    }
    private void setStrings(){
        // A non-negative value gives plain digits in all three bases.
        if(this.number >= 0) {
            decString = Long.toString(this.number);
            binString = Long.toBinaryString(this.number);
            hexString = Long.toHexString(this.number);
        }
        else{ // using Two's complement
            // With word 8, -2 gives decString "-2" but binString "11111110" and hexString "fe".
            long mask = (1L << DisplayState.getWord()) - 1;
            long tmp = number & mask;
            decString = Long.toString(number); //dec string (signed)
            binString = Long.toBinaryString(tmp); //bin and hex string (unsigned)
            hexString = Long.toHexString(tmp);
        }
    }

    public void applay2Comp(){

        if(DisplayState.getComp()){ //two' complement signed
            // Values above half of getMaxNumber() minus one are taken as negative and moved down
            // by getMaxNumber(), and the new value goes back through setNumber.
            if(number > ((DisplayState.getMaxNumber()/2L) - 1)){
                setNumber(number - DisplayState.getMaxNumber());
            }
        }
        else { // unsigned
            if (number < 0) {
                // A negative value is read as its bits within the word. With word 8, -56 becomes 200.
                maskNumber();
            }
        }
    }

    public String getBinString(){
        // The digits are reversed so that a space can go before every fourth one counted from the
        // right, then reversed back, so "101101" becomes "10 1101".
        String inStr = (new StringBuffer(binString).reverse().toString());
        String outStr = "";

        for(int i = 0; i < inStr.length(); i++){
            if(i != 0) {
                if (i % 4 == 0) {
                    outStr += " ";
                }
            }
            outStr +=  inStr.charAt(i);
        }

        outStr = new StringBuffer(outStr).reverse().toString();

        return outStr;
    }


    public String getHexString(){

        String inStr = (new StringBuffer(hexString).reverse().toString());
        String outStr = "";

        for(int i = 0; i < inStr.length(); i++){
            if(i != 0) {
                if (i % 4 == 0) {
                    outStr += " ";
                }
            }
            outStr +=  inStr.charAt(i);
        }

        // Same grouping of four from the right, then upper-cased, so "1a2b3" becomes "1 A2B3".
        outStr = (new StringBuffer(outStr).reverse().toString()).toUpperCase();

        return outStr;
    }


    public String getDecString(){

        String inStr = (new StringBuffer(decString).reverse().toString());
        String outStr = "";

        for(int i = 0; i < inStr.length(); i++){
            if(i != 0) {
                // Groups of three from the right, and the sign stays by its digits, so "-1234"
                // becomes "-1 234" and "-123" stays "-123".
                if (i % 3 == 0 && inStr.charAt(i) != '-') {
                    outStr += " ";
                }
            }
            outStr +=  inStr.charAt(i);
        }

        outStr = (new StringBuffer(outStr).reverse().toString());

        return outStr;
    }

    public void delBin(){

        // Dropping the last bit rereads the rest as an unsigned value without applay2Comp, so
        // "1011" becomes "101" and number becomes 5.
        if(binString.length() > 1) {
            binString = binString.substring(0, binString.length() - 1);

            number = Long.parseLong(binString,2);

            decString = Long.toString(number);
            hexString = Long.toHexString(number);
        }
        else if (binString.length() == 1) {
            // Deleting the only digit clears the value to 0 with empty strings, and an empty
            // string does nothing.
            number = 0;
            binString = "";
            hexString = "";
            decString = "";
        }

    }

    public void delHex(){

        if(hexString.length() > 1) {
            // Hex "1fa" becomes "1f" and number becomes 31.
            hexString = hexString.substring(0, hexString.length() - 1);

            number = Long.parseLong(hexString,16);

            binString = Long.toBinaryString(number);
            decString = Long.toString(number);
        }
        else if (hexString.length() == 1) {
            number = 0;
            binString = "";
            hexString = "";
            decString = "";
        }

    }

    public void delDec(){

        if(number < 0) { //izgubim bit za sign
            // A negative decString includes the minus sign, so more than two characters means
            // digits remain after one is removed: "-123" becomes "-12", while "-5" clears to 0.
            if (decString.length() > 2) {
                decString = decString.substring(0, decString.length() - 1);
                number = Long.parseLong(decString);
                setStrings();
            }
            else if (decString.length() == 2) {
                number = 0;
                binString = "";
                hexString = "";
                decString = "";
            }
        }
        else{ // pozitivan broj
            if (decString.length() > 1) {
                // A non-negative value such as "123" becomes "12", and bin and hex are rebuilt
                // from it directly.
                decString = decString.substring(0, decString.length() - 1);
                number = Long.parseLong(decString);
                binString = Long.toBinaryString(number);
                hexString = Long.toHexString(number);
            }
            else if (decString.length() == 1) {
                number = 0;
                binString = "";
                hexString = "";
                decString = "";
            }
        }

    }

    public void not(){
        // In signed mode the whole long is complemented and setNumber reapplies the signed range,
        // so 5 becomes -6.
        if(DisplayState.getComp())
        {
            // OBICAN flip
            number = ~this.number;
            setNumber(number);
        }
        else //unsigned  onda moze samo zero extension
        {
            flipBits();
        }
    }

    public void flipBits(){
        //za kolicinu bit-ica treba odrediti prvo najvisu jedinicu u binarnom zapisu
        // i sve bitove iza -> flipnuti

        int k = Long.toBinaryString(number).length();
        // Only the bits up to the highest set one are flipped: 5 is "101", so k is 3, the mask is
        // 7 and ~5 & 7 = 2. For 0 the string is "0", so 0 becomes 1.
        long mask = (1L << k) - 1;
        number = (~number) & mask;
        setNumber(number);
    }

    public void clear(){
        // Resets the value without setStrings, so the strings are empty rather than "0".
        this.number = 0L;
        binString = "";
        hexString = "";
        decString = "";
    }

}
