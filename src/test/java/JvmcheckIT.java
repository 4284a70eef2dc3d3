/*
 * Integration tests for jvmcheck: two call main in this JVM and read the message of the
 * JOptionPane dialog it opens, one launches jvmcheck.jar as a child process and checks its printed
 * lines. They depend on the working directory holding the jar and on a display being available.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Runs in target/, beside jvmcheck.jar and jvmhandler.sh, under a display.
 */
public class JvmcheckIT {
	private static final String m_ver = System.getProperty("java.version");

	/** Starts main in a thread and returns the message of the dialog it opens, left open. */
	private static String dialogMessage(final String... p_args) throws Exception {
		// Windows already open are recorded so that a dialog left open by an earlier test is not
		// taken for the new one.
		List<Window> before = Arrays.asList(Window.getWindows());
		new Thread(() -> jvmcheck.main(p_args)).start();
		// 600 polls of 100 ms wait about a minute before failing.
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				// Only a JDialog whose content pane has a JOptionPane as its first component
				// counts as the dialog.
				Object pane = w instanceof JDialog ? ((JDialog) w).getContentPane().getComponent(0) : null;
				if (pane instanceof JOptionPane && w.isShowing() && !before.contains(w))
					return String.valueOf(((JOptionPane) pane).getMessage());
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/** Runs jvmcheck as a process with this Java and returns its output lines, after the first dash. */
	private static List<String> run(String... p_args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", "jvmcheck.jar", "jvmcheck"));
		cmd.addAll(Arrays.asList(p_args));
		// Standard error is merged, so error text also lands in the returned lines.
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		List<String> lines = new ArrayList<>();
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// When a line has no dash, indexOf gives -1 and the whole line is kept; otherwise
		// everything up to the first dash is dropped.
		for (String line; (line = in.readLine()) != null;)
			lines.add(line.substring(line.indexOf('-') + 1));
		// The exit code is checked only after all output has been read.
		assertEquals(0, process.waitFor());
		return lines;
	}

	@Test
	public void noArgumentShowsCurrentVersion() throws Exception {
		assertEquals("Current Java version : " + m_ver, dialogMessage());
	}

	@Test
	public void requiredVersionShowsCurrentAndSystemDefault() throws Exception {
		String msg = dialogMessage("1.8");
		assertTrue(msg, msg.startsWith("This management software needs Java version 1.8 or higher.\n"
				+ "Current Java version : " + m_ver + "("));
		assertTrue(msg, msg.matches("(?s).*\nSystem default Java version : [^(\n]+\\((32|64)\\)\n"));
	}

	@Test
	public void reportEchoesChildThenOwnAndStopsPastDepthTwo() throws Exception {
		List<String> out = run("1.8", "1");
		assertEquals(8, out.size());
		assertEquals("Caller Java Version:" + m_ver, out.get(0));
		assertTrue(out.get(1).matches("System Java Version:.+"));
		assertEquals(Arrays.asList("Caller Java Version:1.8", "System Java Version:" + m_ver,
				"System Java Path:" + System.getProperty("java.home")), out.subList(4, 7));
		assertTrue(out.get(7).matches("System Java Arch:(32|64)"));
		// A depth argument of 3 yields no output at all.
		assertTrue(run("1.8", "3").isEmpty());
	}
}
