/*
 * Draws the calculator display and chooses what to show from DisplayState's current state, taking
 * the number texts, operation and word text from setters. onSizeChanged derives a unit of one
 * tenth of the view height, and resetPositions uses it to lay out the strings, the separator line,
 * the white side masks and the scroll limits. init runs before that, so positions based on unit
 * stay at zero until the first size change. Horizontal drags move all three number strings
 * together when the widest text is wider than the visible span, and makeScrollBar mirrors that
 * offset. startAnimation starts a loop in which each onDraw passes the elapsed time to update,
 * which moves the strings up and posts the next frame; when the end is reached, endAnimation can
 * notify the controller given to setControler.
 */
package com.torvivo.calcapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class MyView extends View{

    /**
     * Delay in milliseconds between animation frames, about 30 frames per second.
     */
    private static final long REFRESH_RATE = 33;
    private static final String WORD_STRING = "Number of bits: ";


    private Context context;

    private MyControler controler;


    int fontSize;
    /**
     * Right edge at which the right-aligned number strings end; onSizeChanged sets it to width
     * minus four units.
     */
    private int x = 50;

    Paint paint;
    Paint paintSmall;
    Paint paintWord;

    private Point string1Pos;
    private Point string2Pos;
    private Point string3Pos;
    private Point operationPos;
    private Point stringInfoPos;
    private Point wordStringPos;

    private Rect line;

    private float x1, x2;

    /**
     * currX is the right edge of the number strings during a drag. It is kept between endX, their
     * resting position, and startX + wordLength, where the left end of the widest text reaches
     * startX. displayLength is the visible span and wordLength the widest text width.
     */
    private int startX, endX, currX, displayLength,  wordLength;
    private int scrollbarSize;
    private boolean showScrollbar;

    private Rect scrollBarDark, scrollBarLight, maskLeft, maskRight;

    private String string1;
    private String string2;
    private String string3;

    private String wordString = "";

    private String stringInfo; //binarna, bit count, singned...

    private String operation ="";

    int height, width;

    // movement for shift
    private int lineWidth, maxLineWidth;

    private float startPos, endPos, currentPos;
    /**
     * Pixels per millisecond, negative so that update moves the strings up the screen.
     */
    private float speed = -1.1f;

    private boolean moving = false;
    /**
     * Time of the previous animation frame, used to scale each step by the real elapsed time.
     */
    private long stateTime = 0;

    /**
     * unit is one tenth of the view height and sets every vertical position and most horizontal
     * ones.
     */
    private float unit, unitW;

    // test stringovi
    private String testStr = "1101 1010";

      public MyView(Context context){
        super(context);
        init(context);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public MyView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    public void setControler(MyControler c){
        controler =c;
    }

    private void init(Context context){

        this.context = context;
        this.string1 = "";
        this.string2 = "";
        this.string3 = "";
        this.stringInfo = "";

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // font size in dimen.xml
        fontSize = this.getResources().getDimensionPixelSize(R.dimen.my_font_size);
        paint.setTextSize(fontSize);

        paint.setTypeface(Typeface.DEFAULT_BOLD);

        paint.setColor(this.getResources().getColor(R.color.displayText));

        // set initial position of strings
        string1Pos = new Point(20,200);
        // unit is still 0 here, so these points sit at y 0 until onSizeChanged calls
        // resetPositions.
        string2Pos = new Point (20, (int)(7*unit));
        string3Pos = new Point(20,(int)(9*unit));
        stringInfoPos= new Point(20, (int)(10*unit));

        line = new Rect();

        operationPos = new Point();

        // Number and operation texts are right-aligned, so their x is where the text ends.
        paint.setTextAlign(Paint.Align.RIGHT);

        paintSmall = new Paint(Paint.ANTI_ALIAS_FLAG);

        paintSmall.setTypeface(Typeface.DEFAULT);
        paintSmall.setColor(this.getResources().getColor(R.color.displayText));

        paintSmall.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.my_font_small_size));

        paintSmall.setTextAlign(Paint.Align.LEFT);

        // stringInfoPos must already exist because makeInfoString writes to it, and its position
        // is corrected when onSizeChanged calls it again with a real unit.
        makeInfoString();
        wordStringPos = new Point();

        paintWord = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintWord.setTypeface(Typeface.DEFAULT_BOLD);
        paintWord.setColor(this.getResources().getColor(R.color.displayText));
        paintWord.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.my_font_size));
        paintWord.setTextAlign(Paint.Align.LEFT);

        maskLeft = new Rect();
        maskRight = new Rect();

        scrollBarDark = new Rect();
        scrollBarLight = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas){

        super.onDraw(canvas);

        // Masks are drawn after the numbers so their white rectangles hide digits scrolled past
        // the left or right edge, and the operation and info text then go on top of them.
        switch (DisplayState.getState()) {

            case DisplayState.WRITING_FIRST:

                canvas.drawText(string1,string1Pos.x,string1Pos.y, paint);

                drawMasks(canvas);

                canvas.drawText(stringInfo,stringInfoPos.x , stringInfoPos.y , paintSmall);

                break;

            case DisplayState.WRITING_SECOND:
                canvas.drawText(string1,string1Pos.x,string1Pos.y, paint);
                canvas.drawText(string2,string2Pos.x,string2Pos.y, paint);

                drawMasks(canvas);

                canvas.drawText(operation,operationPos.x,operationPos.y,paint);

                canvas.drawText(stringInfo, stringInfoPos.x , stringInfoPos.y , paintSmall);

                break;

            case DisplayState.SHOWING_ALL:
                canvas.drawText(string1,string1Pos.x,string1Pos.y, paint);
                canvas.drawText(string2,string2Pos.x,string2Pos.y, paint);
                canvas.drawText(string3,string3Pos.x,string3Pos.y, paint);

                //TODO  sakriti kontrole dok je anim u toku

                drawMasks(canvas);

                // In SHOWING_ALL the line is drawn after the masks and stays visible over them,
                // while ANIMATING_TO_SECOND draws it first so the masks cover any overlapping
                // part.
                canvas.drawRect(line,paint);

                canvas.drawText(operation,operationPos.x,operationPos.y,paint);

                canvas.drawText(stringInfo,stringInfoPos.x , stringInfoPos.y , paintSmall);
                break;

            case DisplayState.ANIMATING_TO_SECOND:

                canvas.drawText(string1,string1Pos.x,string1Pos.y, paint);
                canvas.drawText(string2,string2Pos.x,string2Pos.y, paint);
                canvas.drawText(string3,string3Pos.x,string3Pos.y, paint);

                canvas.drawRect(line,paint);

                drawMasks(canvas);

                canvas.drawText(operation,operationPos.x,operationPos.y,paint);
                canvas.drawText(stringInfo,stringInfoPos.x , stringInfoPos.y , paintSmall);

                break;

            case DisplayState.SHOWING_WORD:

                // SHOWING_WORD shows only the word-length entry text and the fixed info line.
                canvas.drawText(WORD_STRING + wordString, wordStringPos.x, wordStringPos.y,paintWord);
                canvas.drawText(stringInfo,stringInfoPos.x , stringInfoPos.y , paintSmall);

                break;

            default:
                break;

        }

        if(showScrollbar) {
            drawScrollbar(canvas);
        }

        // A running animation advances one step per frame: the time since the last frame goes to
        // update, which posts the next redraw.
        if(moving == true){
            long timeNow = System.currentTimeMillis();
            long elapsed = timeNow - stateTime;
            update(elapsed);
            stateTime = System.currentTimeMillis();
        }

    }

    private void drawMasks(Canvas canvas){

        // The shared paint is switched to white and then back, because the texts drawn afterwards
        // use the same paint and would otherwise come out white.
        paint.setColor(Color.WHITE);

        canvas.drawRect(maskLeft,paint);
        canvas.drawRect(maskRight,paint);

        paint.setColor(this.getResources().getColor(R.color.displayText));

    }

    private void drawScrollbar(Canvas canvas){

        // The track is drawn in the display text colour and the thumb in light grey, then the
        // colour is restored for later drawing.
        canvas.drawRect(scrollBarDark, paint);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(scrollBarLight, paint);
        paint.setColor(this.getResources().getColor(R.color.displayText));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH){

        super.onSizeChanged(w, h, oldW, oldH);

        width = w;
        height = h;

        // With a height of 500 px the unit is 50, the number text becomes 80 px high (replacing
        // the dimension set in init), and x becomes width minus 200.
        unit = h / 10.0f;
        unitW = h / 50.0f;

        paint.setTextSize(1.6f * unit);

        x =  width - (int)(4 * unit);

        // set initial position of strings

        resetPositions();
        makeInfoString();
    }

    public void resetPositions(){

        // The number lines sit at 3, 5 and 7.5 units down.
        string1Pos.x = x;
        string1Pos.y = (int)(unit*3);

        string2Pos.x = x;
        string2Pos.y = (int)(unit*5);

        string3Pos.x = x;
        string3Pos.y = (int) (unit*7.5);

        Rect bounds = new Rect();

            paint.getTextBounds(operation, 0, operation.length(), bounds);

        // Because the text is right-aligned, 2 units plus the operation width makes the operation
        // text begin 2 units from the left.
        operationPos.x = (int)(unit*2) + bounds.width();
        operationPos.y = string2Pos.y;

        // line init
        float c = unit*5.8f;
        // line.left is replaced by setLineWidth below; the line is centred at 5.8 units and is
        // unit/6 thick.
        line.left = 300;
        line.top = (int)(c - unit/12) ;
        line.right = x + (int)(unit/2);
        line.bottom = (int)(c + unit/12);

        maxLineWidth = (line.right - (int)(1.5f*unit));

        setLineWidth();

        wordStringPos.x = (int)(unit*3);
        wordStringPos.y = string2Pos.y;

        paint.getTextBounds("XOR", 0, "XOR".length(), bounds);
        // The left mask reaches 3 units plus the width of "XOR", and the right mask covers
        // everything right of the number strings; both leave 10 px at top and bottom.
        maskLeft.set(0,10,(int)(unit*3) + bounds.width(),height-10);
        maskRight.set(string1Pos.x,10,width,height-10);

        // init left and right (start and end) x position
        paint.getTextBounds("0", 0, "0".length(), bounds);

        // Scrolling starts one digit width right of the left mask, so with startX 230 and endX 880
        // the visible span is 650 px.
        startX = maskLeft.right + bounds.width();
        endX = string1Pos.x;

        // Putting currX back at endX undoes any drag offset.
        currX = endX;
        displayLength = endX - startX;
        // Track length from 2 units to x, the same span that makeScrollBar uses.
        scrollbarSize = x - (int)(2*unit);

    }

    public void setOperation(String oper){

        operation = oper;

        Rect bounds = new Rect();
        paint.getTextBounds(operation, 0, operation.length(), bounds);
        // Keeps the operation text starting at 2 units whatever its width, as in resetPositions.
        operationPos.x = (int)(2*unit) + bounds.width();
    }

    public void makeInfoString(){

        stringInfo = "";
        if(DisplayState.getState() == DisplayState.SHOWING_WORD){

            // SHOWING_WORD shows this fixed text instead of the word info.
            stringInfo += "min 2 max 48";
        }
        else {
            // Otherwise the line shows the word length, the type string from DisplayState and,
            // only in two's complement mode, "signed", so word 16 starts as "16 bit | ".
            stringInfo += DisplayState.getWord() + " bit";

            stringInfo += " | " + DisplayState.getTypeString();

            if (DisplayState.getComp()) {
                stringInfo += " | " + "signed";
            }
        }

        // Drawn left-aligned with paintSmall, 2 units from the left and 9.5 units down.
        stringInfoPos.x = (int)(2*unit);
        stringInfoPos.y = (int)(9.5*unit);
    }

    public void makeScrollBar(){

        if(wordLength > displayLength) // make scroll bar only if needed
        {
            showScrollbar = true;
            float c = 8*unit;
            scrollBarDark.set( (int)(2*unit),(int)(c - unit/12), x, (int)(c + unit/12));

            scrollbarSize = x-(int)(2*unit);
            // The thumb length is the visible share of the widest text: displayLength 400 and
            // wordLength 800 on a 600 px track give a 300 px thumb.
            float procenat_scrollbara = (float)displayLength/wordLength;
            float duzina_lightbara = procenat_scrollbara*scrollbarSize;
            // The thumb moves left by the same share of the track as the drag offset is of the
            // text width: currX 400 px past endX puts its right end 300 px left of endX, and at
            // rest its right end is at endX.
            float procenat_desno = (float)(currX - endX)/wordLength;
            float desno_light = scrollbarSize*procenat_desno;

            float currx_lightbar = (endX - (desno_light));
            int lba = ((int)currx_lightbar - (int)duzina_lightbara);

            scrollBarLight.set( lba, (int)(c - unit/12), (int)currx_lightbar, (int)(c + unit/12));

        }
        else {
            // No scrollbar is drawn when all digits fit.
            showScrollbar = false;
        }

      }

    public void resetStringPositions(){
        string1Pos.x = x;
        string2Pos.x = x;
        string3Pos.x = x;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        float pom = 0.0f;

        switch (e.getAction()) {
            // Returning true for ACTION_DOWN below is what keeps the MOVE events of that gesture
            // coming to this view.
            case MotionEvent.ACTION_DOWN:
                // getX is x position of event
                lastPos = (e.getX());
                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:

                newPos = e.getX();

                // Only the change since the previous event is applied, so each MOVE shifts the
                // text by the finger's movement since the last one.
                pom = newPos - lastPos;
                lastPos = newPos;

                // Starting from string1Pos.x keeps the three strings, which always move together,
                // in step with the finger.
                currX = string1Pos.x;
                currX += (int) pom;

                    if (pom < 0) { // leva varijanta

                        if(wordLength > displayLength){

                            // Dragging left stops at endX, the resting position, so the last digit
                            // stays beside the right mask.
                            if (currX < endX) {
                                currX = endX;
                            }
                            string1Pos.x = currX;
                            string2Pos.x = currX;
                            string3Pos.x = currX;

                            makeScrollBar();

                            invalidate();

                        }
                    }
                    else if (pom > 0) {  // desna varijanta

                        if(wordLength > displayLength){

                            // Dragging right stops where the text's left end reaches startX, since
                            // its right edge is then wordLength past startX.
                            if (currX >= startX + wordLength) {
                                currX = startX + wordLength;
                            }
                            string1Pos.x = currX;
                            string2Pos.x = currX;
                            string3Pos.x = currX;

                            makeScrollBar();

                            invalidate();
                        }

                    }

                break;

            default:
                // Other actions are left to the default View handling.
                return super.onTouchEvent(e);
        }
        return true;
    }

    private float lastPos, newPos;

    private void update(float ms) {

        if(moving == true) {
            // A 33 ms frame moves 33 × -1.1 = -36.3 px, and the strings keep their spacing:
            // string1 3 units above string2, and string2 5 units above string3.
            float pom = ms * speed;

            currentPos += pom;

            string1Pos.y = (int) (currentPos - 8 * unit);
            string2Pos.y = (int) (currentPos - 5 * unit);
            string3Pos.y = (int) (currentPos);
            operationPos.y = string2Pos.y;

            // During the animation the line rides 3.5 units above string3 and is unit/3 thick.
            float c = currentPos - 3.5f * unit;
            line.top = (int) (c - unit / 6);
            line.bottom = (int) (c + unit / 6);

            // On reaching endPos the loop stops and endAnimation runs, and the delayed invalidate
            // below still draws that last frame.
            if (currentPos <= endPos) {
                currentPos = endPos;
                moving = false;
                stateTime = 0;
                endAnimation();
            }

            postInvalidateDelayed(REFRESH_RATE);
        }

    }

    public void startAnimation(){

    switch (DisplayState.getState()) {
        case DisplayState.ANIMATING_TO_SECOND:

            // ANIMATING_TO_SECOND slides from 12 to 4 units, and ANIMATING_TO_FIRST slides on to 0.
            startPos = 12*unit;
            endPos = 4*unit;

            currentPos = startPos;
            moving = true;
            // stateTime starts at now, so the first frame's step covers only the time since this
            // call.
            stateTime = System.currentTimeMillis();
            postInvalidateDelayed(REFRESH_RATE);

            break;

        case DisplayState.ANIMATING_TO_FIRST:

            startPos = 12*unit;
            endPos = 0.0f;

            currentPos = startPos;
            moving = true;
            stateTime = System.currentTimeMillis();
            postInvalidateDelayed(REFRESH_RATE);

            break;

        default:
            // Other states only log and start no animation.
            Log.i("startAnimation() ", "default od switch-a");
            break;
    }

    }


    private void endAnimation() {

        switch (DisplayState.getState()) {
            case DisplayState.ANIMATING_TO_SECOND:
                // Only ANIMATING_TO_SECOND notifies the controller when the animation ends.
                controler.animationFinished();
                break;

            case DisplayState.ANIMATING_TO_FIRST:
                break;

            default:
                Log.i("endAnimation() ", "default od switch-a");
                break;
        }

    }

    public void setLineWidth(){

            Rect bounds = new Rect();
            paint.getTextBounds(string1, 0, string1.length(), bounds);
            int str1 = bounds.width();
            paint.getTextBounds(string2, 0, string2.length(), bounds);
            int str2 = bounds.width();

            // The line spans the wider of the first two texts plus 2 units, capped at
            // maxLineWidth, and grows leftward from its fixed right end, so widths 300 and 420
            // with unit 50 give 520.
            if(str1>str2){
                lineWidth = str1 + (int)(2*unit);
            }
            else{
                lineWidth = str2 + (int)(2*unit);
            }

            if(lineWidth > maxLineWidth){
                lineWidth = maxLineWidth;
            }

            line.left = line.right - lineWidth;
        }

    public void setString1 (String s){
        string1 = s;
    }

    public void setString2 (String s){
        string2 = s;
    }

    public void setString3 (String s){
        string3 = s;
    }

    public void setMaxWordLength() {
        Rect bounds = new Rect();
        paint.getTextBounds(string1, 0, string1.length(), bounds);
        int str1 = bounds.width();
        paint.getTextBounds(string2, 0, string2.length(), bounds);
        int str2 = bounds.width();
        paint.getTextBounds(string3, 0, string3.length(), bounds);
        int str3 = bounds.width();

        // onTouchEvent and makeScrollBar read wordLength, the widest of the three texts plus 10
        // px, so this must run after the strings change.
        if(str1>str2){
            wordLength = str1;
        }
        else{
            wordLength = str2;
        }

        if(str3>wordLength){
            wordLength = str3;
        }

        wordLength += 10; //TODO zasto razlika od 10 u racunanju sirine??
    }

    public void setWordString(String s){
        wordString = s;
    }

    @Override
    public String toString (){
        // Debug text with the first string and its position.
        String s = "";
        s += "num_1: " + this.string1 + "\n";
        s += "    pos " + string1Pos.toString();
        return s;
    }
}
