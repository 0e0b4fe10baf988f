/*
 * Drives the calculator activity through Robolectric by clicking its buttons by label, then checks
 * the display view's private fields by reflection, the static DisplayState, button enablement and
 * the latest toast. start() resets the shared word size to 16 before building a fresh activity for
 * each test, so no test depends on another's leftovers. Results are traced through the default HEX
 * base unless a test switches base or signedness first. Separate tests cover the carry-over
 * animation, drag scrolling of wide numbers and the rate-app menu intent.
 */
package com.torvivo.calcapp;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, which scrolling rests on
public class MainActivityTest {

	private MainActivity activity;
	/**
	 * Reassigned in start() for each test; the tests read its private fields through shown() and
	 * ReflectionHelpers.
	 */
	private MyView display;

	@Before
	public void start() {
		// DisplayState is static and outlives each test's activity.
		DisplayState.setWord(16);
		// setup() runs the activity through create, start and resume, so the layout's buttons
		// exist and can be clicked.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		display = activity.findViewById(R.id.display);
	}

	/** Clicks the layout's buttons by their labels, as a user would. */
	private void press(String... labels) {
		for (String label : labels) {
			ArrayList<View> found = new ArrayList<>();
			// FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case,
			// so "A" also finds "AND" and "AC"; the equality check below keeps only the exact
			// label. Every matching view must be a Button or the cast fails, and a label matching
			// nothing is silently skipped.
			activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
			for (View v : found) {
				if (((Button) v).getText().toString().equals(label)) {
					v.performClick();
				}
			}
		}
	}

	private String shown(String field) {
		// The field's value is returned as the caller's expected type, String here, so the name
		// must match the view's field exactly.
		return ReflectionHelpers.getField(display, field);
	}

	private Button button(int id) {
		return activity.findViewById(id);
	}

	private void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startsInHexWithSixteenBits() {
		assertEquals(DisplayState.HEX, DisplayState.getType());
		assertEquals("16 bit", button(R.id.buttonWORD).getText().toString());
		assertFalse(button(R.id.buttonPLUSMINUS).isEnabled());
		assertTrue(button(R.id.buttonF).isEnabled());
	}

	@Test
	public void digitsGoIntoTheFirstThenTheSecondOperand() {
		// Pressing AND moves typing from string1 to string2, so "A","5" give A5 and "3","C" give
		// 3C.
		press("A", "5", "AND", "3", "C");
		assertEquals("A5", shown("string1"));
		assertEquals("AND", shown("operation"));
		assertEquals("3C", shown("string2"));
	}

	@Test
	public void digitsReachingTheWordBoundAreRefused() {
		// The fifth zero would make 10000 hex, above FFFF for 16 bits, so it is refused and
		// string1 stays 1000.
		press("1", "0", "0", "0", "0");
		assertEquals("1000", shown("string1"));
		assertToast("Max Number is FFFF");
		// A one followed by sixteen zeros is seventeen binary digits, one more than the word
		// allows.
		press("AC", "BIN", "1", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
		assertToast("Max number of bits 16");
		press("AC", "DEC", "6", "5", "5", "3", "6");
		// Decimal digits are grouped in threes with spaces, and 65536 exceeds 65 535, leaving "6
		// 553".
		assertEquals("6 553", shown("string1"));
		assertToast("Max Number is 65 535");
		// In 2's comp the positive limit drops to 32 767, so typing 32768 is refused.
		press("AC", "2's comp", "3", "2", "7", "6", "8");
		assertEquals("3 276", shown("string1"));
		assertToast("Max Number is 32 767");
	}

	@Test
	public void switchingBaseShowsTheOperandsAndSetsTheDigits() {
		press("A", "5", "BIN");
		// Binary output is grouped in fours: A5 becomes 1010 0101.
		assertEquals("1010 0101", shown("string1"));
		assertFalse(button(R.id.button2).isEnabled());
		assertFalse(button(R.id.buttonA).isEnabled());
		press("DEC");
		assertEquals("165", shown("string1"));
		assertTrue(button(R.id.button9).isEnabled());
		assertFalse(button(R.id.buttonA).isEnabled());
		assertFalse(button(R.id.buttonPLUSMINUS).isEnabled());
		press("2's comp");
		assertTrue(button(R.id.buttonPLUSMINUS).isEnabled());
		press("HEX");
		assertTrue(button(R.id.buttonA).isEnabled());
		assertFalse(button(R.id.buttonPLUSMINUS).isEnabled());
	}

	@Test
	public void equalsAppliesTheOperationWrappingToTheWord() {
		// A5 AND 3C = 24, OR = BD, XOR = 99; FFFF + 2 = 10001 keeps only its low 16 bits, 1; 3 - 5
		// = -2 becomes FFFE.
		press("A", "5", "AND", "3", "C", "=");
		assertEquals("24", shown("string3"));
		press("AC", "A", "5", "OR", "3", "C", "=");
		assertEquals("BD", shown("string3"));
		press("AC", "A", "5", "XOR", "3", "C", "=");
		assertEquals("99", shown("string3"));
		press("AC", "F", "F", "F", "F", "+", "2", "=");
		assertEquals("1", shown("string3"));
		press("AC", "3", "-", "5", "=");
		assertEquals("FFFE", shown("string3"));
	}

	/** Draws frames until the result has slid up into the first operand; the view times them by the wall clock. */
	private void finishAnimation() throws InterruptedException {
		// The bitmap matches the display's laid-out size so draw() renders the whole view.
		Canvas canvas = new Canvas(Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888));
		// At most 100 frames of 33 ms, about 3.3 seconds, before the state assertion below decides
		// the outcome.
		for (int frame = 0; frame < 100 && DisplayState.getState() == DisplayState.ANIMATING_TO_SECOND; frame++) {
			ShadowLooper.idleMainLooper(33, MILLISECONDS);
			// Idling the looper advances only Robolectric's clock; the sleep lets real time pass
			// too, since the view times frames by the wall clock.
			Thread.sleep(33);
			display.draw(canvas);
		}
		assertEquals(DisplayState.WRITING_SECOND, DisplayState.getState());
	}

	@Test
	public void anOperationAfterAResultCarriesItIntoTheFirstOperand() throws InterruptedException {
		// 7 AND 5 = 5, and pressing + with a result shown starts moving 5 into the first operand.
		press("7", "AND", "5", "=", "+");
		assertEquals(DisplayState.ANIMATING_TO_SECOND, DisplayState.getState());
		finishAnimation();
		assertEquals("5", shown("string1"));
		assertEquals("+", shown("operation"));
		press("2", "=");
		assertEquals("7", shown("string3"));
		// A negative result carried on after leaving 2's comp keeps its bits.
		press("AC", "2's comp", "3", "-", "5", "=", "+", "2's comp");
		finishAnimation();
		assertEquals("FFFE", shown("string1"));
	}

	@Test
	public void shiftsMoveTheTypedOperandOrTheResult() {
		// 5 shifted left is A; then A AND 3 = 2, shifted right gives 1; shifting an empty operand
		// gives 0.
		press("5", "<<");
		assertEquals("A", shown("string1"));
		press("AND", "3", "=", ">>");
		assertEquals("1", shown("string3"));
		press("AC", "<<");
		assertEquals("0", shown("string1"));
	}

	@Test
	public void notFlipsUpToTheHighestOneUnsignedAndAllBitsSigned() {
		// Unsigned 5 = 101 flips only up to its highest one, giving 010 = 2; signed, every bit
		// flips, so NOT 5 = -6.
		press("5", "NOT");
		assertEquals("2", shown("string1"));
		press("AC", "DEC", "2's comp", "5", "NOT");
		assertEquals("-6", shown("string1"));
	}

	@Test
	public void twosComplementRereadsTheOperands() {
		// The word becomes 8 bits; 200 is C8, which read as signed 8-bit is 200 - 256 = -56.
		press("16 bit", "DEL", "DEL", "8", "=", "2", "0", "0", "2's comp");
		assertEquals("-56", shown("string1"));
		assertEquals("8 bit | DEC | signed", shown("stringInfo"));
		press("2's comp");
		assertEquals("200", shown("string1"));
	}

	@Test
	public void wordSizeIsTypedAndAppliedWithinItsRange() {
		// Pressing the word button enters editing with the current size shown; applying 8 clears
		// the typed A.
		press("A", "16 bit");
		assertEquals(DisplayState.SHOWING_WORD, DisplayState.getState());
		assertEquals("16", shown("wordString"));
		press("DEL", "DEL", "8", "16 bit");
		assertEquals("8 bit", button(R.id.buttonWORD).getText().toString());
		assertEquals(8, DisplayState.getWord());
		assertEquals("", shown("string1"));
		// 49 lies outside 2 to 48, so the word stays 8.
		press("8 bit", "DEL", "4", "9", "=");
		assertToast("Number of bits must be between 2 and 48");
		assertEquals(8, DisplayState.getWord());
	}

	@Test
	public void plusMinusNegatesAndUnsignedRereadsWideWords() {
		// With a 32-bit word, -5 reread unsigned is 2^32 - 5 = 4 294 967 291.
		press("16 bit", "DEL", "DEL", "3", "2", "=", "2's comp", "5", "+/-");
		assertEquals("-5", shown("string1"));
		press("2's comp");
		assertEquals("4 294 967 291", shown("string1"));
	}

	@Test
	public void delRemovesTheLastDigitInEachBase() {
		press("A", "5", "DEL");
		assertEquals("A", shown("string1"));
		press("AC", "BIN", "1", "0", "1", "DEL");
		assertEquals("10", shown("string1"));
		// -123 loses its last digit to give -12, which in 16-bit hex is 65536 - 12 = FFF4.
		press("AC", "DEC", "2's comp", "1", "2", "3", "+/-", "DEL");
		assertEquals("-12", shown("string1"));
		press("HEX");
		assertEquals("FFF4", shown("string1"));
	}

	@Test
	public void acClearsEverything() {
		press("A", "5", "AND", "3", "C", "=", "AC");
		// Concatenating the four fields is empty only if each one is.
		assertEquals("", shown("string1") + shown("string2") + shown("string3") + shown("operation"));
		assertEquals(DisplayState.WRITING_FIRST, DisplayState.getState());
	}

	@Test
	public void draggingScrollsNumbersWiderThanTheDisplay() {
		press("16 bit", "DEL", "DEL", "4", "8", "=", "BIN");
		for (int i = 0; i < 48; i++) {
			press("1");
		}
		// Forty-eight ones grouped in fours make 12 groups joined by 11 spaces, 59 characters.
		assertEquals(59, shown("string1").length());
		assertTrue(ReflectionHelpers.<Boolean>getField(display, "showScrollbar"));
		int before = ReflectionHelpers.<Point>getField(display, "string1Pos").x;
		long now = SystemClock.uptimeMillis();
		// A drag from x = 100 to x = 160 should shift the first operand right by the same 60
		// pixels.
		display.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
		display.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, 50, 0));
		assertEquals(before + 60, ReflectionHelpers.<Point>getField(display, "string1Pos").x);
	}

	@Test
	public void rateAppOpensTheMarketPage() {
		// RoboMenu holds the items the activity inflates without needing a real window menu.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.rate_app);
		assertEquals("Rate app", item.getTitle().toString());
		activity.onOptionsItemSelected(item);
		// The shadow records the intent passed to startActivity instead of launching anything.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.torvivo.calcapp", intent.getDataString());
	}
}
