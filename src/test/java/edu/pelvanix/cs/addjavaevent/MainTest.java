/*
 * Tests Main end to end by launching it in its own JVM with arguments and typed input, then
 * checking its exit code, console output and the files it leaves behind. Each run call stores the
 * child's output in a shared field, and the assertions use it as their failure message.
 * assertCompiles then compiles the edited class together with the generated listener, which shows
 * that the result is valid Java. Every loop iteration reuses the same temporary directory, so each
 * case overwrites the files of the one before it.
 */
package edu.pelvanix.cs.addjavaevent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

	@TempDir
	Path dir;

	/**
	 * Overwritten by every run call, so it always holds the output of the most recent process.
	 */
	private String output;

	/** Runs Main as its user does, in a JVM of its own, with the event name typed on standard input. */
	private int run(String typed, String... args) throws Exception {
		// Uses the test JVM's own java binary and classpath, so the child process can find Main
		// without separate build setup.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(List.of(args));
		// Merging stderr into stdout lets error messages reach the output field as well.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Closing stdin after writing makes any further read in Main hit end of stream instead of
		// blocking.
		try (var in = process.getOutputStream()) {
			in.write(typed.getBytes());
		}
		// All output is read before waitFor, so a full pipe buffer cannot stall the child.
		output = new String(process.getInputStream().readAllBytes());
		return process.waitFor();
	}

	private void assertCompiles(Path... sources) {
		List<String> args = new ArrayList<>(List.of("-d", dir.resolve("classes").toString()));
		for (Path source : sources)
			args.add(source.toString());
		// The compiler returns 0 only on success, and null streams fall back to the standard ones.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(String[]::new)));
	}

	@Test
	void addsEventToClassAndWritesListenerBesideIt() throws Exception {
		// The headers cover generics without a space, extends and implements split across lines,
		// and a method on the brace's line.
		for (String header : List.of("public class Counter {", "public class Counter<T>{",
				"public class Counter\n\t\textends Object\n\t\timplements Cloneable {",
				"public class Counter { int get() { return 0; }")) {
			Path counter = dir.resolve("Counter.java");
			Files.writeString(counter, "package Shapes;\n\n" + header + "\n\tint count;\n}\n");

			assertEquals(0, run("CountChanged\n", counter.toString()), output);

			Path listener = dir.resolve("CountChangedListener.java");
			String listenerSource = Files.readString(listener);
			assertTrue(listenerSource.startsWith("package Shapes;"), listenerSource);
			assertTrue(listenerSource.contains("public void countChanged(Counter source);"), listenerSource);
			String changed = Files.readString(counter);
			for (String expected : List.of("import java.util.ArrayList;", "ArrayList<CountChangedListener> countChangedListeners",
					"public void addCountChangedListener(CountChangedListener listener)",
					"public void removeCountChangedListener(CountChangedListener listener)", "private void fireCountChanged()"))
				assertTrue(changed.contains(expected), changed);
			assertCompiles(counter, listener);
		}
	}

	@Test
	void addsArrayListImportOnlyWhereMissing() throws Exception {
		for (String imports : List.of("import java.util.ArrayList;\n", "import java.util.*;\n", "")) {
			Path tally = dir.resolve("Tally.java");
			Files.writeString(tally, imports + "public class Tally {\n}\n");

			assertEquals(0, run("Reset\n", tally.toString()), output);

			String changed = Files.readString(tally);
			// Splitting on the prefix and subtracting one counts its occurrences. Exactly one
			// means an existing import was not duplicated and a missing one was added.
			assertEquals(1, changed.split("import java\\.util\\.").length - 1, changed);
			assertCompiles(tally, dir.resolve("ResetListener.java"));
		}
	}

	@Test
	void refusesWhatItCannotAddAnEventTo() throws Exception {
		Path text = Files.writeString(dir.resolve("Counter.txt"), "class Counter {\n}\n");
		Path counter = Files.writeString(dir.resolve("Counter.java"), "class Counter {\n}\n");
		Path shape = Files.writeString(dir.resolve("Shape.java"), "interface Shape {\n}\n");
		// Each row holds the typed input, an expected message fragment, then any arguments; the
		// first row passes none.
		String[][] cases = {
				{ "", "Usage:" },
				{ "", "does not exist.", dir.resolve("Missing.java").toString() },
				{ "", "is not a file.", dir.toString() },
				{ "CountChanged\n", "is not a .java file.", text.toString() },
				{ "countChanged\n", "must be UpperCamelCase.", counter.toString() },
				{ "Moved\n", "The class, Shape, was not found in", shape.toString() } };
		for (String[] c : cases) {
			assertNotEquals(0, run(c[0], List.of(c).subList(2, c.length).toArray(String[]::new)), output);
			assertTrue(output.contains(c[1]), output);
			// A refusal must not leave a listener file under either capitalization.
			assertFalse(Files.exists(dir.resolve("CountChangedListener.java")));
			assertFalse(Files.exists(dir.resolve("countChangedListener.java")));
		}
	}
}
