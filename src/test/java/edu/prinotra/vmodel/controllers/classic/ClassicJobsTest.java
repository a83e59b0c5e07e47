/*
 * Copies the program's data into a fresh temp folder, runs ClassicJobsRun there once in a separate
 * JVM before any test, and keeps only the output lines that start with "JOB " or contain
 * "Exception". Each test then looks for its expected job lines in that captured text, and the last
 * one checks the child's exit code. All tests share the static output and exit code filled in by
 * the single @BeforeClass run.
 */
package edu.prinotra.vmodel.controllers.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The classic jobs but the e-mail, each through the program as classic.vmp starts
 * it: ClassicJobsRun drives one run in its own JVM (needs a display), in a fresh copy of the data.
 */
public class ClassicJobsTest {

	static File dir;
	static String out = "";
	static int exit;

	/**
	 * Recurses through folders, creating each target folder and parent as needed, and replaces any
	 * file already at the target.
	 */
	static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) copy(f, new File(to, f.getName()));
		} else {
			to.getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@BeforeClass
	public static void run() throws Exception {
		dir = Files.createTempDirectory("classic-run").toFile();
		File root = new File(System.getProperty("user.dir"));
		copy(new File(root, "vmodel.ini"), new File(dir, "vmodel.ini"));
		copy(new File(root, "resources/vmodel.dat"), new File(dir, "resources/vmodel.dat"));
		copy(new File(root, "resources/projects/classic.vmp"), new File(dir, "resources/projects/classic.vmp"));
		copy(new File(root, "resources2"), new File(dir, "resources2"));
		// user.home and the working directory both point at the temp folder, so the child writes
		// users/ and exports/ there and not in the project; the child reuses this class path to
		// find the test classes.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"-Duser.home=" + dir.getPath(), "-cp", System.getProperty("java.class.path"),
			ClassicJobsRun.class.getName());
		pb.directory(dir);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		StringBuffer all = new StringBuffer();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// The output is read to its end before waitFor, so the child never blocks on a full pipe;
		// stderr is merged in, so stack traces are kept too.
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (line.startsWith("JOB ") || line.indexOf("Exception") >= 0) all.append(line).append('\n');
		}
		exit = p.waitFor();
		out = all.toString();
	}

	static void job(String line) {
		// The trailing newline stops a longer line from matching, e.g. "windows 3" would not match
		// "windows 30", and the whole captured output becomes the failure message.
		assertTrue(out, out.indexOf("JOB " + line + "\n") >= 0);
	}

	@Test
	public void loginAsNewStudent() {
		job("login true Ann Student");
	}

	@Test
	public void problemStatementFirst() {
		job("refused You have not entered a Problem Statement.");
		job("problem Why does the water in a pot get hot?");
	}

	@Test
	public void newModelPlaceConnectAndGroup() {
		job("new model untitled-02.vmf");
		job("connected 3 1 3 THING-CONTAINS-SUBSTANCE");
		job("group Kitchen");
		job("arrow SOUTH NORTH SOUTH true");
		job("ontology true true true");
	}

	@Test
	public void copyPasteCut() {
		job("edit pasted and cut 3");
	}

	@Test
	public void saveCloseOpen() {
		job("save cancelled true false");
		job("reopened true Why does the water in a pot get hot?");
	}

	@Test
	public void export() {
		job("export 1024 1024 true");
	}

	@Test
	public void previewAndOverview() {
		job("preview true");
		job("overview true");
	}

	@Test
	public void coach() {
		job("coach No worries, Mate.");
	}

	@Test
	public void library() {
		job("library Substance.vmf pot 3");
	}

	@Test
	public void preferencesHelpWindows() {
		job("windows 3");
		job("preferences true");
		job("help About VModel v0.54");
	}

	@Test
	public void exitEndsTheProgram() {
		assertEquals(out, 0, exit);
	}
}
