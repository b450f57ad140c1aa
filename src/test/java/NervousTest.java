/*
 * Exercises the card-matching applet end to end through AppletViewer, which gives every test a
 * fresh applet and window from open(). Tests act on the applet only by posting mouse, action, item
 * and window events, and then read its fields directly. turn, click and settings all go through
 * post, which puts an event on the queue and blocks until the event thread has run it, so a field
 * read right after a post sees that event's effects. State that settles on another thread, such as
 * a.th becoming null or a.scdfl clearing, is polled with waitFor.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the applet as the README starts it: AppletViewer opens the page with the real sheets, and
 * every move is a mouse event or a button press on the running applet and its settings dialog.
 */
class NervousTest {

	nervous a;
	Frame frame;

	@BeforeEach
	void open() throws Exception {
		// The page path is relative, so it resolves against the working directory and needs
		// target/classes to be reachable from there.
		a = (nervous) AppletViewer.open("target/classes/nervous.html");
		// open() adds the applet straight to its Frame, so the parent is the window that close()
		// posts WINDOW_CLOSING to.
		frame = (Frame) a.getParent();
		// Every test starts from this state; waitFor fails the setup after about ten seconds if it
		// is not reached.
		waitFor(() -> a.th == null && a.maisuu == 52);
	}

	@AfterEach
	void close() throws Exception {
		// The Frame's window listener handles this event by calling stop() and destroy() and then
		// disposing the frame.
		post(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		waitFor(() -> !frame.isDisplayable());
	}

	@Test
	void startUpDealsAllCardsWithTheGapsInTheCountCorner() {
		assertEquals(71, nervous.cdw);
		assertEquals(96, nervous.cdh);
		assertEquals(4, nervous.backmax);
		assertArrayEquals(IntStream.rangeClosed(1, 52).toArray(), ids());
		assertArrayEquals(new int[] { 0, 0 }, new int[] { a.ba[5][7], a.ba[5][8] });
		assertEquals(2, a.kaipl);
	}

	@Test
	void startButtonDealsAnew() throws Exception {
		turn(1, 14);
		click(where(2)[1], where(2)[0], 0);
		post(new ActionEvent(a.trybt, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(0, a.kai);
		assertEquals(52, a.maisuu);
		assertArrayEquals(IntStream.rangeClosed(1, 52).toArray(), ids());
		assertFalse(a.fstfl);
	}

	@Test
	void pairOfSameRankGoesAndOthersTurnBack() throws Exception {
		turn(1, 14);
		assertEquals(1, a.kai);
		assertEquals(50, a.maisuu);
		assertEquals(50, ids().length);

		turn(2, 3);
		assertEquals(2, a.kai);
		assertEquals(50, a.maisuu);
		assertArrayEquals(new int[] { 2, 3 }, new int[] { at(where(2)), at(where(3)) });
		assertFalse(a.fstfl);

		int[] p = where(4), q = where(5);
		click(p[1], p[0], 0);
		assertTrue(a.fstfl);
		// Clicking the turned card again, pressing and releasing 5 pixels apart, and clicking at
		// pixel (2, 2) each leave kai at 2 and scdfl false.
		click(p[1], p[0], 0);
		click(q[1], q[0], 5);
		post(new MouseEvent(a, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
		post(new MouseEvent(a, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false));
		assertEquals(2, a.kai);
		assertTrue(a.fstfl);
		assertFalse(a.scdfl);
	}

	@Test
	void sameColourRuleKeepsAPairOfOtherColours() throws Exception {
		settings("同数同色", "実　　　行");
		turn(1, 14);
		assertEquals(52, a.maisuu);
		turn(1, 27);
		assertEquals(50, a.maisuu);
	}

	@Test
	void movementClosesTheGapsTowardsTheCountCorner() throws Exception {
		settings("移動する", "上　へ", "左　へ", "実　　　行");
		turn(1, 14);
		assertPacked(-1);

		settings("下　へ", "右　へ", "実　　　行");
		// Choosing down and right moves kaipl from its start value of 2 to 0.
		assertEquals(0, a.kaipl);
		turn(1, 14);
		assertPacked(1);

		settings("ランダム", "上　へ", "左　へ", "実　　　行");
		turn(1, 14);
		// Under the random mode the remaining ids are still 2 to 52 without 14, whichever cells
		// they land in.
		assertArrayEquals(IntStream.rangeClosed(2, 52).filter(id -> id != 14).toArray(), ids());
		assertPacked(-1);

		settings("移動なし", "実　　　行");
		int[] p = where(1);
		turn(1, 14);
		// With movement off, card 1's old cell stays empty instead of being filled by a slide.
		assertEquals(0, at(p));
	}

	@Test
	void lastPairWinsAndTheCongratulationRunsToItsEnd() throws Exception {
		a.stop();
		a.start();
		waitFor(() -> a.th == null);
		assertEquals(2, a.mtnum, "a restart by the host mid-game plays no congratulation");
		for (int round = 0; round < 2; round++) {
			// The board is rewritten on the event thread, so no event or paint runs between these
			// writes. Only cards 1 and 14 remain, at row 0, columns 0 and 1, and maisuu is set to
			// match.
			EventQueue.invokeAndWait(() -> {
				for (int[] row : a.ba) {
					Arrays.fill(row, 0);
				}
				a.ba[0][0] = 1;
				a.ba[0][1] = 14;
				a.maisuu = 2;
			});
			turn(1, 14);
			assertEquals(0, a.maisuu);
			if (round == 0) {
				// In the first round the start button is pressed while the win sequence runs. The
				// second round lets it finish, when mtnum reaches 17.
				post(new ActionEvent(a.trybt, ActionEvent.ACTION_PERFORMED, ""));
				waitFor(() -> a.th == null);
				assertEquals(2, a.mtnum, "開始 during the congratulation stops it");
			}
		}
		waitFor(() -> a.mtnum == 17);
	}

	@Test
	void settingsDialogStoresDefaultsOrNothing() throws Exception {
		SetNvs d = dialog();
		pick(d, "移動する");
		pick(d, "下　へ");
		pick(d, "右　へ");
		// Picking the movement-off option resets both direction groups to the fixed label, and a
		// later direction pick is ignored while it stays on.
		pick(d, "移動なし");
		assertEquals("固　定", chosen(d, "下　へ"));
		assertEquals("固　定", chosen(d, "右　へ"));
		pick(d, "下　へ");
		assertEquals("固　定", chosen(d, "下　へ"));
		pick(d, "キャンセル");
		waitFor(() -> !d.isDisplayable());

		click(0, 0, 0);
		assertTrue(a.fstfl);
		settings("戻　る", "戻　る", "移動する", "下　へ", "右　へ", "同数同色", "実　　　行");
		// These values are read from static fields of nervous, so they outlive the dialog that set
		// them.
		assertArrayEquals(new int[] { 3, 1, 1, 1, 0 }, new int[] { nervous.backnum, nervous.mvck, nervous.udck, nervous.rlck, a.kaipl });
		assertFalse(nervous.nmfl);
		assertArrayEquals(new int[] { 0, 0 }, new int[] { a.ba[0][0], a.ba[0][1] });
		assertFalse(a.fstfl);

		click(2, 2, 0);
		// Both cancelling this dialog and closing the next one by its window drop the picks, as
		// the asserts on backnum, mvck and fstfl show.
		settings("進　む", "移動なし", "キャンセル");
		SetNvs shut = dialog();
		pick(shut, "進　む");
		post(new WindowEvent(shut, WindowEvent.WINDOW_CLOSING));
		waitFor(() -> !shut.isDisplayable());
		assertArrayEquals(new int[] { 3, 1 }, new int[] { nervous.backnum, nervous.mvck });
		assertTrue(a.fstfl);

		settings("進　む", "実　　　行");
		assertEquals(0, nervous.backnum);
		settings("既定値");
		assertArrayEquals(new int[] { 1, 0, 2, 2, 2 }, new int[] { nervous.backnum, nervous.mvck, nervous.udck, nervous.rlck, a.kaipl });
		assertTrue(nervous.nmfl);
	}

	@Test
	void closingTheWindowStopsAndDestroysTheApplet() throws Exception {
		close();
		assertNull(a.th);
		assertEquals(0, a.getMouseListeners().length);
	}

	/** Clicks the cards id1 and id2 and waits for the pause that judges them. */
	void turn(int id1, int id2) throws Exception {
		int[] p = where(id1), q = where(id2);
		click(p[1], p[0], 0);
		click(q[1], q[0], 0);
		// Returns once scdfl is false, the point the callers treat as the pair having been judged.
		waitFor(() -> !a.scdfl);
	}

	/** Presses the card in column x, row y, and releases it dx pixels to the right. */
	void click(int x, int y, int dx) throws Exception {
		// This is the cell's centre. Columns step by w + cdw, so column 2 lies at zx + bax + 2 *
		// (w + 71) + 35; rows step by h alone.
		int px = a.zx + a.bax + x * (a.w + nervous.cdw) + nervous.cdw / 2;
		int py = a.zy + a.bay + y * a.h + a.h / 2;
		post(new MouseEvent(a, MouseEvent.MOUSE_PRESSED, 0, 0, px, py, 1, false));
		post(new MouseEvent(a, MouseEvent.MOUSE_RELEASED, 0, 0, px + dx, py, 1, false));
	}

	/** Asserts that no card has a gap beside it on the side the cards slide to (-1 up and left, 1 down and right). */
	void assertPacked(int side) {
		for (int y = 0; y < a.tate; y++) {
			for (int x = 0; x < a.yoko; x++) {
				// side shifts the row and the column together, so each card checks one vertical
				// and one horizontal neighbour; a neighbour off the board counts as closed.
				int ny = y + side, nx = x + side;
				if (a.ba[y][x] > 0) {
					assertFalse(ny >= 0 && ny < a.tate && a.ba[ny][x] == 0, "gap beside row " + y + " column " + x);
					assertFalse(nx >= 0 && nx < a.yoko && a.ba[y][nx] == 0, "gap beside row " + y + " column " + x);
				}
			}
		}
	}

	int[] ids() {
		// Flattens the board, drops the 0 cells and sorts, so the result can be compared with a
		// range wherever the cards sit.
		return Arrays.stream(a.ba).flatMapToInt(Arrays::stream).filter(id -> id > 0).sorted().toArray();
	}

	int[] where(int id) {
		for (int y = 0; y < a.tate; y++) {
			for (int x = 0; x < a.yoko; x++) {
				if (a.ba[y][x] == id) {
					// Returned as {row, column}; callers pass p[1], p[0] to click, which takes the
					// column first.
					return new int[] { y, x };
				}
			}
		}
		// fail throws, and its generic return type lets it stand as this method's return value.
		return fail("card " + id + " is not on the board");
	}

	int at(int[] p) {
		return a.ba[p[0]][p[1]];
	}

	SetNvs dialog() throws Exception {
		post(new ActionEvent(a.setbt, ActionEvent.ACTION_PERFORMED, ""));
		// The dialog is polled among all windows, and a disposed SetNvs from an earlier call is
		// skipped because it is not showing.
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof SetNvs && w.isShowing()));
		return (SetNvs) Arrays.stream(Window.getWindows()).filter(w -> w instanceof SetNvs && w.isShowing()).findFirst().get();
	}

	/** Opens the settings dialog, clicks each label in turn, and waits for the dialog to close. */
	void settings(String... labels) throws Exception {
		SetNvs d = dialog();
		for (String label : labels) {
			pick(d, label);
		}
		// The extra empty invokeAndWait lets events queued during the change run before the caller
		// reads state.
		waitFor(() -> !d.isDisplayable() && !nervous.chngfl);
		EventQueue.invokeAndWait(() -> {});
	}

	void pick(SetNvs d, String label) throws Exception {
		Component c = find(d, label);
		if (c instanceof Button) {
			post(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
		} else {
			// setState on a Checkbox fires no ItemEvent, so the event is dispatched by hand on the
			// event thread.
			EventQueue.invokeAndWait(() -> {
				((Checkbox) c).setState(true);
				c.dispatchEvent(new ItemEvent((Checkbox) c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED));
			});
		}
	}

	/** The label of the checkbox chosen in the group of the checkbox labelled label. */
	String chosen(SetNvs d, String label) {
		return ((Checkbox) find(d, label)).getCheckboxGroup().getSelectedCheckbox().getLabel();
	}

	Component find(SetNvs d, String label) {
		// Each component is cast to Button or Checkbox, and get() throws if no label matches.
		return Arrays.stream(d.getComponents()).filter(c -> label.equals(c instanceof Button ? ((Button) c).getLabel() : ((Checkbox) c).getLabel())).findFirst().get();
	}

	/** Posts the event as the toolkit does and waits until it has been dispatched. */
	static void post(AWTEvent e) throws Exception {
		// The empty invokeAndWait returns only after the events queued ahead of it, this one
		// included, have been dispatched.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
		EventQueue.invokeAndWait(() -> {});
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 400 times at 25 ms, about ten seconds, then checks once more so that a late
		// success still passes.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

}
