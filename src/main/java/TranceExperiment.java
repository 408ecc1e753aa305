/*
 * Runs a full-screen Swing listening experiment. A participant enters a number, hears two fixed
 * practice sounds and then every sound listed in input.csv in shuffled order, rating each one on a
 * seven-point radio-button scale; the ratings are appended to a per-participant CSV. main builds
 * the frame, the constructor loads settings.conf, and runExperiment lays out the widgets and loads
 * and shuffles the playlist. From then on every click of the single start button runs
 * actionPerformed, which advances experimentState by one or more steps. Each play step starts the
 * sound on a worker thread plus a timer that re-enables the rating buttons, mediaPlayer writes the
 * previous trial's row when the next sound starts, and the final step writes the last row.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

/**
 * The frame is its own listener for the start button, and the fields below are shared by the click
 * handler, the timer callbacks and the worker threads.
 */
public class TranceExperiment extends JFrame implements ActionListener {
	// Button definitions
	private JButton startButton;
	/**
	 * Holds the seven rating radio buttons; a non-null selection is what lets a collect step move
	 * on.
	 */
	private ButtonGroup resultButtonGroup;
	/**
	 * Its visibility doubles as a flag: while it is hidden, a collect step shows the next prompt
	 * without needing a rating.
	 */
	private JPanel buttonsPanel;

	// Labels

	private JLabel enjoyment;
	private JLabel expText;
	private JLabel instructionsText;
	private JLabel titleText;
	private JLabel participantText;
	private JLabel scaleLabel;
	private JLabel scaleLabelText;
	private JLabel userNumber;

	// States
	private Integer experimentState;
	/**
	 * Set from the test key of settings.conf and used only to choose a short stimulus duration.
	 */
	private boolean testMode;
	/**
	 * True from runExperiment until the step at state -1; while true, mediaPlayer plays the
	 * practice files and writes no results.
	 */
	private boolean testPhase;
	/**
	 * One-based index of the current trial, because mediaPlayer reads element instanceNumber - 1
	 * of inputList.
	 */
	private Integer instanceNumber;
	/**
	 * The first line of input.csv split on commas, echoed after Participant and result as the
	 * results file header.
	 */
	String[] header;

	/**
	 * Opened in append mode once the participant number is entered and closed at the final step.
	 */
	private PrintWriter out;
	// Results
	private ArrayList<Integer> results;
	/**
	 * Receives instanceNumber each time a result row is written.
	 */
	private ArrayList<Integer> played;
	private ArrayList<String> simuli;
	/**
	 * Count of data lines in input.csv; the trials span states 1 to 2 * numberOfInstances.
	 */
	private Integer numberOfInstances;
	/**
	 * Milliseconds from the start of a sound until the rating buttons come back: 1000 in test
	 * mode, 28000 otherwise.
	 */
	private Integer stimDuration;
	/**
	 * Zero before the first practice sound, so it selects which of the two practice files
	 * mediaPlayer plays.
	 */
	private Integer testNumber;

	/**
	 * Loaded from settings.conf and supplies every participant-facing text by key.
	 */
	private Properties settings = new Properties();

	private String participantNumber;

	private JTextField userText;
	/**
	 * Data lines of input.csv as comma-split arrays, shuffled; each needs at least eight fields
	 * because result rows write fields 0 to 7.
	 */
	private ArrayList<String[]> inputList;

	/**
	 * Settings are read first because testMode decides stimDuration; a missing settings.conf
	 * throws out to main, which then stops.
	 */
	public TranceExperiment() throws IOException {
		super();
		testMode = false;
		readConfig();
		// States: -7 number entry, -6 welcome shown, -5 to -2 two practice trials, -1 end of
		// practice, 0 experiment announced, 1 to 2N trials with even states playing and odd states
		// collecting, above 2N finished.
		this.experimentState = -7;
		if (testMode == true) {
			this.stimDuration = 1000;
		} else {
			this.stimDuration = 28000;
		}
		results = new ArrayList<Integer>();
		results.clear();
		played = new ArrayList<Integer>();
		played.clear();

		setTitle("Simple example");
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		setLocationRelativeTo(null);
		// Replaces the placeholder title above; the title key must be present in settings.conf.
		setTitle(settings.getProperty("title").toString());
		setLayout(new BorderLayout());

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Practice plays the two fixed files in order via testNumber; otherwise the file is data/ plus
	 * field 0 of inputList[instanceNumber - 1]. Called only from worker threads started by
	 * actionPerformed.
	 */
	public void mediaPlayer() throws Exception {

		String soundFile;
		if (testPhase) {
			if (testNumber == 0) {
				soundFile = "./data/practice_trials/ABCD-ACDE/EmCAmD-EmAmDBm/EmCAmD-EmAmDBm.wav";
				testNumber++;
			} else {
				soundFile = "./data/practice_trials/AABB-ABCC/DDGG-DGAA/DDGG-DGAA.wav";
			}
		} else {
			soundFile = "./data/" + inputList.get(instanceNumber - 1)[0];
		}

		InputStream audioInputStream = new FileInputStream(soundFile);
		AudioStream audioStream = new AudioStream(audioInputStream);
		AudioPlayer.player.start(audioStream);

		// The first real trial has no result yet, so nothing is written. After that, i =
		// results.size() - 1 names the trial just finished; for example, starting trial 3 writes
		// results[1] with inputList[1], since both lists share trial order.
		if (testPhase == false && results.size() > 0) {
			played.add(this.instanceNumber);
			int i = results.size() - 1;

			out.println(participantNumber + ", " + results.get(i) + ", " + inputList.get(i)[0] + ", "
					+ inputList.get(i)[1] + ", " + inputList.get(i)[2] + ", " + inputList.get(i)[3] + ", "
					+ inputList.get(i)[4] + ", " + inputList.get(i)[5] + ", " + inputList.get(i)[6] + ", "
					+ inputList.get(i)[7]);
			// Flushing per row puts each rating on disk as soon as the next sound starts.
			out.flush();
		}
	}

	/**
	 * One click can run several steps, because the if-chains are ordered so that a state changed
	 * early falls into a later check in the same call.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// State break, participants initial information
		if (experimentState == -6) {
			startButton.setText("Continue");
			scaleLabel.setVisible(false);
			experimentState++;
		}

		if (experimentState == -7) {
			// An empty field leaves the state at -7, so clicks do nothing until a number is typed.
			if (!userText.getText().isEmpty()) {
				participantNumber = userText.getText();
				FileWriter resultsFile = null;
				try {
					// Opened in append mode, so rerunning with the same number adds a second
					// header and more rows to the same file.
					resultsFile = new FileWriter("results" + participantNumber + ".csv", true);
				} catch (IOException e1) {
					e1.printStackTrace();
					return;
				}
				BufferedWriter bufferedResultsFile = new BufferedWriter(resultsFile);
				out = new PrintWriter(bufferedResultsFile);

				out.print("Participant, result");
				for (String a : header) {
					out.print(", " + a);
				}
				out.print("\n");

				userNumber.setText(participantNumber);
				userText.setEnabled(false);
				userText.setVisible(false);
				expText.setText("");
				instructionsText.setVisible(true);
				participantText.setText("");
				participantText.setVisible(false);
				experimentState++;
			}
		} else if (experimentState == -2 || experimentState == -3 || experimentState == -5 || experimentState == -4) {
			
			// Practice phase
			instructionsText.setVisible(false);
			// Odd practice states -5 and -3 collect, and even states -4 and -2 play. At -5 the
			// panel is still hidden, so the first prompt shows without a rating.
			if (experimentState % 2 != 0) {
				// At -3 the panel is visible but its buttons stay disabled until the timer fires,
				// so moving on needs both the elapsed stimulus time and a picked rating.
				if (resultButtonGroup.getSelection() != null || buttonsPanel.isVisible() == false) {
					if (experimentState == -5) {
						titleText.setVisible(false);
						expText.setText(settings.getProperty("ready1st").toString());
					} else {
						expText.setText(settings.getProperty("ready").toString());
					}
					buttonsPanel.setVisible(false);
					scaleLabelText.setVisible(false);
					enjoyment.setVisible(false);
					if (resultButtonGroup.getSelection() != null) {
						experimentState++;
					}
				}

				// -5 has no rating to wait for, so it always advances to the first play step.
				if (experimentState == -5) {
					experimentState++;
				}
			} else {

				// Hides the start button and disables the rating buttons while the sound plays.
				Runnable t2 = new Runnable() {
					@Override
					public void run() {
						try {
							startButton.setEnabled(false);
							startButton.setVisible(false);
							expText.setText(settings.getProperty("instructions").toString());
							resultButtonGroup.clearSelection();
							deselectButtons(resultButtonGroup);
							buttonsPanel.setEnabled(false);
							scaleLabel.setVisible(false);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				t2.run();

				// Stimulus
				Thread t1 = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							mediaPlayer();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				t1.start();

				// Show the rating buttons once the stimulus has finished
				ActionListener taskPerformer = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						greyButtons(resultButtonGroup);
						resultButtonGroup.clearSelection();
						startButton.setEnabled(true);
						startButton.setVisible(true);
						buttonsPanel.setVisible(true);
						scaleLabelText.setVisible(true);
						enjoyment.setVisible(true);
						enableButtons(resultButtonGroup);
						resultButtonGroup.clearSelection();
					}
				};

				// Stimulus finishes playing
				buttonsPanel.setVisible(true);
				scaleLabelText.setVisible(true);
				enjoyment.setVisible(true);
				deselectButtons(resultButtonGroup);
				// One-shot Swing timer whose callback runs on the event thread after stimDuration
				// ms, counted from this click rather than from the file's actual length.
				Timer timer = new Timer(this.stimDuration, taskPerformer);
				timer.setRepeats(false);
				timer.start();
				experimentState++;
			}
		} else if (experimentState == -1) {
			// End of practice, announce the experiment
			buttonsPanel.setVisible(false);
			scaleLabelText.setVisible(false);
			enjoyment.setVisible(false);
			// Switches mediaPlayer from the practice files to the playlist for all later sounds.
			testPhase = false;
			expText.setText(settings.getProperty("startExp").toString());
			startButton.setText("Continue");
			scaleLabel.setVisible(false);
			experimentState++;
		} else if (experimentState == 0) {
			testPhase = false;
			startButton.setText("Continue");
			scaleLabel.setVisible(false);
			experimentState++;
		}

		// Also reached in the same click that moved 0 to 1. With N = 3, states 2, 4 and 6 play
		// inputList[0], [1] and [2], states 3 and 5 store ratings, and the click at 7 takes the
		// final branch.
		if (experimentState > 0) {

			if (experimentState <= numberOfInstances * 2) {
				if (experimentState % 2 != 0) {
					// Ready for the next sound
					if (resultButtonGroup.getSelection() != null || buttonsPanel.isVisible() == false) {
						if (experimentState < 2) {
							expText.setText(settings.getProperty("ready1st").toString());
						} else {
							expText.setText(settings.getProperty("ready").toString());
						}
						buttonsPanel.setVisible(false);
						scaleLabelText.setVisible(false);
						enjoyment.setVisible(false);
						// At state 1 the selection is the one left from the second practice trial;
						// it is not stored.
						if (resultButtonGroup.getSelection() != null) {
							if (experimentState != 1) {
								addtoResults();
							}
							experimentState++;
							instanceNumber++;
						}
					}

					// A state-1 click with no selection still moves on to the first play step,
					// which then reads inputList[0] too.
					if (experimentState == 1) {
						experimentState++;
						instanceNumber++;
					}
				} else {

					// Greys and disables the rating buttons while the sound plays.
					Runnable t2 = new Runnable() {
						@Override
						public void run() {

							try {

								startButton.setEnabled(false);
								startButton.setVisible(false);
								expText.setText(settings.getProperty("instructions").toString());
								resultButtonGroup.clearSelection();

								scaleLabelText.setVisible(true);
								enjoyment.setVisible(true);
								buttonsPanel.setVisible(true);
								buttonsPanel.setEnabled(false);
								greyButtons(resultButtonGroup);
								deselectButtons(resultButtonGroup);
								scaleLabel.setVisible(false);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					};
					t2.run();

					// Stimulus
					Thread t1 = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								mediaPlayer();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					t1.start();

					// Show the rating buttons once the stimulus has finished
					ActionListener taskPerformer = new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							resultButtonGroup.clearSelection();
							startButton.setEnabled(true);
							startButton.setVisible(true);
							buttonsPanel.setVisible(true);
							scaleLabelText.setVisible(true);
							enjoyment.setVisible(true);
							enableButtons(resultButtonGroup);
							resultButtonGroup.clearSelection();
						}
					};
					deselectButtons(resultButtonGroup);
					resultButtonGroup.clearSelection();

					// Stimulus finishes playing
					Timer timer = new Timer(this.stimDuration, taskPerformer);
					timer.setRepeats(false);
					timer.start();
					experimentState++;
				}
			} else if (resultButtonGroup.getSelection() != null) {
				// Final step: like the steps between sounds, it waits for a rating, then stores it
				// and writes its row, which no later mediaPlayer call would write. The start
				// button is hidden here, so this branch runs once.
				expText.setText(settings.getProperty("thanks").toString());
				scaleLabel.setVisible(false);
				buttonsPanel.setVisible(false);
				scaleLabelText.setVisible(false);
				enjoyment.setVisible(false);
				startButton.setVisible(false);

				if (experimentState != 1) {
					addtoResults();
				}
				instanceNumber++;

				// Write results
				played.add(this.instanceNumber);
				int i = results.size() - 1;

				out.println(participantNumber + ", " + results.get(i) + ", " + inputList.get(i)[0] + ", "
						+ inputList.get(i)[1] + ", " + inputList.get(i)[2] + ", " + inputList.get(i)[3] + ", "
						+ inputList.get(i)[4] + ", " + inputList.get(i)[5] + ", " + inputList.get(i)[6] + ", "
						+ inputList.get(i)[7]);
				out.flush();
				out.close();
				experimentState++;
			}

		}

	}

	/**
	 * Returns the label of the first selected button in group order, or null when none is
	 * selected.
	 */
	public String getSelectedButtonText(ButtonGroup buttonGroup) {
		Enumeration<AbstractButton> buttons = buttonGroup.getElements();
		while (buttons.hasMoreElements()) {

			AbstractButton button = buttons.nextElement();
			if (button.isSelected()) {
				return button.getText();
			}
		}
		return null;
	}

	/**
	 * Colours every button and both scale labels light grey without changing whether they are
	 * enabled; always returns null.
	 */
	public String greyButtons(ButtonGroup buttonGroup) {

		Enumeration<AbstractButton> buttons = buttonGroup.getElements();
		while (buttons.hasMoreElements()) {

			AbstractButton button = buttons.nextElement();
			button.setForeground(Color.LIGHT_GRAY);
		}

		scaleLabelText.setForeground(Color.lightGray);
		enjoyment.setForeground(Color.lightGray);

		return null;
	}

	/**
	 * Clears, blackens and enables every button and restores the scale label colours. The timer
	 * callbacks use it so a rating is possible only after stimDuration. Always returns null.
	 */
	public String enableButtons(ButtonGroup buttonGroup) {

		Enumeration<AbstractButton> buttons = buttonGroup.getElements();
		while (buttons.hasMoreElements()) {

			AbstractButton button = buttons.nextElement();
			button.setSelected(false);
			button.setForeground(Color.black);
			button.setEnabled(true);
		}

		scaleLabelText.setForeground(Color.black);
		enjoyment.setForeground(Color.darkGray);

		return null;
	}

	/**
	 * Converts the selected label to a rating and appends it to results. With the plain digit
	 * labels made in runExperiment, the last branch applies, so label "4" becomes 4. A null
	 * selection would make Integer.valueOf throw, so every caller checks for a selection first.
	 */
	public void addtoResults() {
		String result = getSelectedButtonText(resultButtonGroup);
		if (result == "<html><p style=\"text-align:right;\"><br>1<br>Did not enjoy</html>") {
			results.add(1);
		} else if (result == "<html><br>7<br>Greatly enjoyed</html>") {
			results.add(7);
		} else {
			results.add(Integer.valueOf(result));
		}

	}

	/**
	 * Disables and unselects every button and greys both scale labels; always returns null.
	 */
	public String deselectButtons(ButtonGroup buttonGroup) {

		Enumeration<AbstractButton> buttons = buttonGroup.getElements();
		while (buttons.hasMoreElements()) {

			AbstractButton button = buttons.nextElement();
			button.setEnabled(false);
			button.setSelected(false);
		}

		scaleLabelText.setForeground(Color.lightGray);
		enjoyment.setForeground(Color.lightGray);

		return null;
	}

	/**
	 * Requires the test key: y turns test mode on, and any other value turns it off.
	 */
	public void readConfig() throws IOException {
		InputStream input = new FileInputStream("settings.conf");
		settings.load(input);
		input.close();
		if (settings.getProperty("test").equals("y")) {
			testMode = true;
		} else {
			testMode = false;
		}
	}

	/**
	 * Builds and places every widget, then loads and shuffles the playlist and zeroes the
	 * counters. actionPerformed relies on every field set here.
	 */
	public void runExperiment() throws IOException {
		setVisible(true);

		JPanel contentPanel = new JPanel(new GridBagLayout());
		add(contentPanel);

		testPhase = true;

		// Labels

		titleText = new JLabel(settings.getProperty("title").toString(), SwingConstants.CENTER);
		Font f1 = new Font("Arial", Font.PLAIN, 20);
		titleText.setFont(f1);
		expText = new JLabel("", SwingConstants.CENTER);
		expText.setVisible(true);
		instructionsText = new JLabel(settings.getProperty("welcome").toString(), SwingConstants.CENTER);
		scaleLabel = new JLabel("", SwingConstants.CENTER);
		scaleLabel.setVisible(false);

		// Number
		participantText = new JLabel(settings.getProperty("number").toString(), SwingConstants.CENTER);
		participantText.setVisible(true);

		userNumber = new JLabel("", SwingConstants.CENTER);
		Font f2 = new Font("Helvetica", Font.PLAIN, 8);
		userNumber.setFont(f2);

		// Number panel
		userText = new JTextField(4);
		userText.setPreferredSize(new Dimension(60, 20));

		// Buttons
		startButton = new JButton("Start");
		startButton.setPreferredSize(new Dimension(100, 40));
		startButton.addActionListener(this);

		// Result button panel
		JRadioButton button2 = new JRadioButton("2");
		JRadioButton button3 = new JRadioButton("3");
		JRadioButton button4 = new JRadioButton("4");
		JRadioButton button5 = new JRadioButton("5");
		JRadioButton button6 = new JRadioButton("6");
		JRadioButton button1 = new JRadioButton("1");
		JRadioButton button7 = new JRadioButton("7");

		scaleLabelText = new JLabel("  (Not at all)                         (Moderate)                        (Very much)", SwingConstants.CENTER);

		enjoyment = new JLabel("Enjoyment", SwingConstants.CENTER);

		button2.setMargin(new Insets(5, 5, 0, 10));
		button3.setMargin(new Insets(5, 5, 0, 10));
		button4.setMargin(new Insets(5, 5, 0, 10));
		button5.setMargin(new Insets(5, 5, 0, 10));
		button6.setMargin(new Insets(5, 5, 0, 10));
		button1.setMargin(new Insets(5, 5, 0, 10));
		button7.setMargin(new Insets(5, 5, 0, 10));

		scaleLabelText.setForeground(Color.lightGray);
		enjoyment.setForeground(Color.lightGray);
		scaleLabelText.setVisible(false);
		enjoyment.setVisible(false);

		resultButtonGroup = new ButtonGroup();
		resultButtonGroup.add(button1);
		button1.setBackground(Color.white);
		resultButtonGroup.add(button2);
		button2.setBackground(Color.white);
		resultButtonGroup.add(button3);
		button3.setBackground(Color.white);
		resultButtonGroup.add(button4);
		button4.setBackground(Color.white);
		resultButtonGroup.add(button5);
		button5.setBackground(Color.white);
		resultButtonGroup.add(button6);
		button6.setBackground(Color.white);
		resultButtonGroup.add(button7);
		button7.setBackground(Color.white);

		buttonsPanel = new JPanel();
		buttonsPanel.setBackground(Color.white);

		// ButtonGroup enumerates in insertion order, so the panel shows 1 to 7 from left to right.
		Enumeration<AbstractButton> en = resultButtonGroup.getElements();
		while (en.hasMoreElements()) {
			AbstractButton b = en.nextElement();
			buttonsPanel.add(b);
		}
		greyButtons(resultButtonGroup);
		ImageIcon icon = new ImageIcon("./scale.png");
		scaleLabel.setIcon(icon);

		Font f3 = new Font("Helvetica", Font.PLAIN, 16);
		Font f4 = new Font("Helvetica", Font.PLAIN, 16);
		Font f5 = new Font("Helvetica", Font.PLAIN, 16);
		Font f6 = new Font("Helvetica", Font.PLAIN, 20);
		Font f7 = new Font("Helvetica", Font.PLAIN, 14);
		Font f8 = new Font("Helvetica", Font.PLAIN, 16);
		Font f9 = new Font("Helvetica", Font.PLAIN, 16);
		expText.setFont(f3);
		instructionsText.setFont(f4);
		buttonsPanel.setFont(f5);
		enjoyment.setFont(f6);
		scaleLabelText.setFont(f7);
		userText.setFont(f8);
		startButton.setFont(f9);
		participantText.setFont(f9);

		// Layout
		startButton.setSize(100, 20);

		instructionsText.setVisible(false);
		contentPanel.setBackground(Color.white);
		contentPanel.add(titleText, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.HORIZONTAL, new Insets(80, 100, 0, 100), 0, 0));
		// Several widgets share grid row 3 and are pulled upward by different negative top insets,
		// which stacks them vertically; the glue in rows 1 to 2 absorbs the spare height.
		contentPanel.add(expText, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.CENTER, new Insets(-560, 100, 0, 100), 0, 0));
		contentPanel.add(instructionsText, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.CENTER, new Insets(150, 100, 0, 100), 0, 0));
		contentPanel.add(enjoyment, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.HORIZONTAL, new Insets(-408, 100, 0, 100), 0, 0));
		contentPanel.add(buttonsPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.HORIZONTAL, new Insets(-370, 100, 0, 100), 0, 0));
		contentPanel.add(scaleLabelText, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.HORIZONTAL, new Insets(-300, 100, 0, 100), 0, 0));
		contentPanel.add(participantText, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.CENTER, new Insets(-220, 0, 0, 0), 0, 0));
		contentPanel.add(userNumber, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.CENTER, new Insets(-40, 0, 0, 0), 0, 0));
		contentPanel.add(userText, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.CENTER, new Insets(-180, 0, 0, 0), 0, 0));
		contentPanel.add(startButton, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.CENTER, new Insets(-120, 0, 0, 0), 0, 0));
		contentPanel.add(Box.createVerticalGlue(), new GridBagConstraints(0, 1, 2, 2, 1.0, 1.0,
				GridBagConstraints.PAGE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		buttonsPanel.setVisible(false);
		scaleLabelText.setVisible(false);
		enjoyment.setVisible(false);

		// Get the playlist
		readCSV();
		testNumber = 0;
		// Counted before shuffling, which leaves the size unchanged.
		numberOfInstances = inputList.size();
		randomizeInput();

		// Get the rest set up too
		instanceNumber = 0;
	}

	/**
	 * Splits on plain commas with no quoting; the first line becomes header and the rest become
	 * inputList. Read errors are printed and leave whatever lines were read so far.
	 */
	public void readCSV() {
		String csvFile = "./input.csv";
		BufferedReader br = null;
		String line = "";
		String csvSplitBy = ",";

		inputList = new ArrayList<String[]>();

		try {

			br = new BufferedReader(new FileReader(csvFile));
			int i = 0;
			while ((line = br.readLine()) != null) {

				// use comma as separator
				String[] inputLine = line.split(csvSplitBy);
				if (i == 0) {
					header = inputLine.clone();
				} else {
					inputList.add(inputLine);
				}
				i++;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void randomizeInput() {
		// Seeding from nanoTime gives a different order on each run, so each participant hears the
		// playlist in an order of its own.
		long seed = System.nanoTime();
		Collections.shuffle(inputList, new Random(seed));
	}

	/**
	 * Builds and starts the frame on the event thread; if the constructor fails, the method
	 * returns and no window is shown.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				TranceExperiment ex = null;
				try {
					ex = new TranceExperiment();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (ex == null) {
					return;
				}

				try {
					ex.runExperiment();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
