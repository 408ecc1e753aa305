/*
 * Drives TranceExperiment as main starts it, clicking its start button and radio buttons, in a
 * working directory that each test lays out with test=y, an input.csv of three sounds and silent
 * WAVs. Every sound has a length of its own, so the lengths that the sun.audio stand-in prints to
 * standard error tell which sounds played and in what order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test starts from the layout that layOut writes and drives the window only by clicks run on
 * the event queue; the frame field holds the window that the latest start found, and every find,
 * radio and shown call searches that window.
 */
public class TranceExperimentTest {
	/**
	 * The results file named after the participant number 17 that enterNumber types; layOut
	 * deletes it so a test can check when the program creates it.
	 */
	private static final Path RESULTS = Paths.get("results17.csv");
	private static final String HEADER = "Participant, result, file, f1, f2, f3, f4, f5, f6, f7";

	private TranceExperiment frame;
	private ByteArrayOutputStream err = new ByteArrayOutputStream();
	private PrintStream realErr = System.err;

	@Before
	public void layOut() throws Exception {
		settings("y");
		Files.write(Paths.get("input.csv"), Arrays.asList("file,f1,f2,f3,f4,f5,f6,f7", "a.wav,A1,A2,A3,A4,A5,A6,A7",
				"b.wav,B1,B2,B3,B4,B5,B6,B7", "c.wav,C1,C2,C3,C4,C5,C6,C7"));
		// The practice sounds last 0.1 and 0.2 s and a, b and c last 0.3, 0.4 and 0.5 s, so each
		// printed length names exactly one sound; assertRowsMatchPlayed relies on these numbers.
		wav("data/practice_trials/ABCD-ACDE/EmCAmD-EmAmDBm/EmCAmD-EmAmDBm.wav", 1);
		wav("data/practice_trials/AABB-ABCC/DDGG-DGAA/DDGG-DGAA.wav", 2);
		wav("data/a.wav", 3);
		wav("data/b.wav", 4);
		wav("data/c.wav", 5);
		Files.deleteIfExists(RESULTS);
		// Autoflush is on so each println reaches the buffer at once, before a test reads err.
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void tearDown() throws Exception {
		System.setErr(realErr);
		// Disposing every frame keeps a window left by one test from being picked up by findFrame
		// in the next.
		for (Frame f : Frame.getFrames()) {
			f.dispose();
		}
	}

	@Test
	public void startShowsTitledWindowOrNoneWithoutSettings() throws Exception {
		start();
		assertTrue(frame.isShowing());
		assertEquals("Test title", frame.getTitle());
		frame.dispose();

		Files.delete(Paths.get("settings.conf"));
		TranceExperiment.main(new String[0]);
		// Passing null clicks nothing: invokeAndWait only returns after events queued before it,
		// such as those posted by main, have run.
		onEdt(null);
		assertNull(findFrame());
		assertTrue(err.toString().contains("FileNotFoundException: settings.conf"));
	}

	@Test
	public void numberPromptWaitsForANumberThenOpensItsResultsFile() throws Exception {
		start();
		assertTrue(shown("Type your number"));
		// Clicking with the number field still empty must leave the field showing and create no
		// results file.
		click();
		assertTrue(find(JTextField.class).get(0).isShowing());
		assertFalse(Files.exists(RESULTS));

		enterNumber();
		assertTrue(Files.exists(RESULTS));
		assertTrue(shown("Welcome"));
		assertFalse(shown("Type your number"));
		assertTrue(shown("17"));
	}

	@Test
	public void sessionPlaysPracticeThenEverySoundOnceAndWritesOneRowEach() throws Exception {
		// A line already in the results file must survive as its first line, so rows are expected
		// to be appended.
		Files.write(RESULTS, Arrays.asList("an earlier run"));
		start();
		enterNumber();
		click();
		assertTrue(shown("Ready first"));
		click();
		// Right after the first practice sound starts, the rating buttons are off; in test mode
		// they must come back after at least 900 ms.
		assertFalse(radio("4").isEnabled());
		long shown = waitForRating();
		assertTrue("rating buttons back after " + shown + " ms", shown >= 900);
		click();
		assertTrue("the first practice sound waits for a rating", shown("Listen"));
		onEdt(radio("4"));
		click();
		assertTrue(shown("Ready next"));
		trial("5");
		assertTrue(shown("Experiment starts"));
		click();
		trial("1");
		trial("2");
		// Three lines after two rated sounds means only one sound row so far: the earlier line,
		// the header and the first sound's row.
		assertEquals(3, Files.readAllLines(RESULTS).size());
		trial("3");

		List<String> lines = Files.readAllLines(RESULTS);
		assertEquals("an earlier run", lines.get(0));
		assertEquals(HEADER, lines.get(1));
		assertRowsMatchPlayed(lines.subList(2, lines.size()), "1", "2", "3");
		assertTrue(shown("Thanks"));
		assertFalse(find(JButton.class).get(0).isShowing());
	}

	@Test
	public void everyRunShufflesThePlaylist() throws Exception {
		// Reads the private playlist by reflection, taking each element to be a String[] whose
		// element 0 is the file name.
		Field inputList = TranceExperiment.class.getDeclaredField("inputList");
		inputList.setAccessible(true);
		Set<String> orders = new HashSet<String>();
		for (int i = 0; i < 10; i++) {
			start();
			StringBuilder order = new StringBuilder();
			for (Object line : (List<?>) inputList.get(frame)) {
				order.append(((String[]) line)[0]);
			}
			orders.add(order.toString());
			frame.dispose();
		}
		// With three sounds there are six orders, so if the shuffle is uniform, ten runs all give
		// the same order with a chance of only (1/6)^9.
		assertTrue(orders.size() > 1);
	}

	@Test
	public void firstSoundPlaysAfterSecondPracticeWithoutRating() throws Exception {
		start();
		enterNumber();
		click();
		trial("4");
		// The second practice sound gets no rating, yet the next click still moves on to the first
		// sound.
		trial(null);
		click();
		trial("1");
		trial("2");
		trial("3");
		List<String> lines = Files.readAllLines(RESULTS);
		assertRowsMatchPlayed(lines.subList(1, lines.size()), "1", "2", "3");
	}

	@Test
	public void continueWithoutRatingAtTheEndWaitsForIt() throws Exception {
		start();
		enterNumber();
		click();
		trial("4");
		trial("5");
		click();
		trial("1");
		trial("2");
		// The last sound is left unrated, so Continue must not finish: no thanks label and still
		// only the header and two rows.
		trial(null);
		assertFalse(shown("Thanks"));
		assertEquals(3, Files.readAllLines(RESULTS).size());

		onEdt(radio("6"));
		click();
		List<String> lines = Files.readAllLines(RESULTS);
		// The rating picked late, 6, must land in the last sound's row.
		assertRowsMatchPlayed(lines.subList(1, lines.size()), "1", "2", "6");
		assertTrue(shown("Thanks"));
	}

	@Test
	public void withoutTestModeRatingButtonsStayOffPastOneSecond() throws Exception {
		settings("n");
		start();
		enterNumber();
		click();
		click();
		// Two seconds is well past the 900 ms the test-mode session waits, yet with test=n the
		// buttons must still be off.
		Thread.sleep(2000);
		assertFalse(radio("4").isEnabled());
	}

	/**
	 * Rows must be one for each sound in the order the sounds played, with the given ratings and
	 * fields 0 to 7 of that sound's input.csv line.
	 */
	private void assertRowsMatchPlayed(List<String> rows, String... ratings) {
		// The order of play is read back from field 2 of each row.
		List<String> files = played(rows);
		assertEquals(3, rows.size());
		assertEquals(new HashSet<String>(Arrays.asList("a.wav", "b.wav", "c.wav")), new HashSet<String>(files));
		List<String> lengths = new ArrayList<String>();
		for (int i = 0; i < rows.size(); i++) {
			String f = files.get(i);
			// For b.wav u is "B", so the row must be "17, rating, b.wav, B1, B2, … B7" as in
			// input.csv.
			String u = f.substring(0, 1).toUpperCase();
			assertEquals("17, " + ratings[i] + ", " + f + ", " + u + "1, " + u + "2, " + u + "3, " + u + "4, " + u
					+ "5, " + u + "6, " + u + "7", rows.get(i));
			// The sound's length comes from its letter: for b.wav, 'b' - 'a' + 3 = 4 gives "0.4",
			// the length its WAV was written with.
			lengths.add("0." + (f.charAt(0) - 'a' + 3));
		}
		// Inserting 0.2 and then 0.1 at the front leaves the practice sounds first, as 0.1 then
		// 0.2.
		lengths.add(0, "0.2");
		lengths.add(0, "0.1");
		List<String> heard = new ArrayList<String>();
		Matcher m = Pattern.compile(", (\\d\\.\\d+) s").matcher(err.toString());
		while (m.find()) {
			heard.add(m.group(1));
		}
		assertEquals(lengths, heard);
	}

	private static List<String> played(List<String> rows) {
		List<String> files = new ArrayList<String>();
		for (String row : rows) {
			// Rows are split on ", " as the program writes them, so field 2 is the file name.
			files.add(row.split(", ")[2]);
		}
		return files;
	}

	/**
	 * Clicks Continue to play a sound, waits for the rating buttons, picks the rating (unless it
	 * is null) and clicks Continue again.
	 */
	private void trial(String rating) throws Exception {
		click();
		waitForRating();
		if (rating != null) {
			onEdt(radio(rating));
		}
		click();
	}

	private long waitForRating() throws Exception {
		long begin = System.currentTimeMillis();
		// Both conditions are needed: radio 4 enabled and the Continue button visible; the loop
		// fails after 5 s and returns the elapsed milliseconds.
		while (!radio("4").isEnabled() || !find(JButton.class).get(0).isShowing()) {
			assertTrue("rating buttons never came back", System.currentTimeMillis() - begin < 5000);
			Thread.sleep(20);
		}
		return System.currentTimeMillis() - begin;
	}

	private void start() throws Exception {
		TranceExperiment.main(new String[0]);
		onEdt(null);
		frame = findFrame();
	}

	private void enterNumber() throws Exception {
		find(JTextField.class).get(0).setText("17");
		click();
	}

	private void click() throws Exception {
		// The first JButton found depth-first is taken to be Continue.
		onEdt(find(JButton.class).get(0));
	}

	private void onEdt(final AbstractButton button) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				if (button != null) {
					button.doClick();
				}
			}
		});
	}

	private static TranceExperiment findFrame() {
		for (Frame f : Frame.getFrames()) {
			// getFrames still returns disposed frames, so isDisplayable is what keeps an earlier
			// disposed window from being returned.
			if (f instanceof TranceExperiment && f.isDisplayable()) {
				return (TranceExperiment) f;
			}
		}
		return null;
	}

	private JRadioButton radio(String text) {
		for (JRadioButton b : find(JRadioButton.class)) {
			// Matches the exact text; a missing button fails the test with an AssertionError
			// instead of returning null.
			if (b.getText().equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no radio button " + text);
	}

	private boolean shown(String text) {
		for (JLabel l : find(JLabel.class)) {
			// A prefix match, so a label whose text goes on after the expected words still counts,
			// but only while it is showing.
			if (l.isShowing() && l.getText().startsWith(text)) {
				return true;
			}
		}
		return false;
	}

	private <T> List<T> find(Class<T> type) {
		List<T> found = new ArrayList<T>();
		find(frame.getContentPane(), type, found);
		return found;
	}

	/**
	 * Walks depth-first, adding a parent before its children, which fixes the order that click
	 * relies on.
	 */
	private static <T> void find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
	}

	private static void settings(String test) throws IOException {
		Files.write(Paths.get("settings.conf"), Arrays.asList("title=Test title", "test=" + test,
				"number=Type your number", "welcome=Welcome", "ready1st=Ready first", "ready=Ready next",
				"instructions=Listen", "startExp=Experiment starts", "thanks=Thanks"));
	}

	/**
	 * Writes a silent 8 kHz WAV of the given number of tenths of a second.
	 */
	private static void wav(String path, int tenths) throws IOException {
		File file = new File(path);
		// Creates the nested data and practice_trials directories on first use.
		file.getParentFile().mkdirs();
		// At 8000 Hz, 8-bit mono there is one byte per frame, so 800 bytes and 800 frames make one
		// tenth of a second.
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800 * tenths]), format,
				800 * tenths), AudioFileFormat.Type.WAVE, file);
	}
}
