/*
 * Stand-in for the SBCC Core library (sbcc.Core), which no registry here serves: only the
 * console and file helpers that AddJavaEvent calls, written from its calls.
 */
package sbcc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

public class Core {

	private static final BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

	public static void print(String text) {
		System.out.print(text);
		System.out.flush();
	}

	public static void println(String text) {
		System.out.println(text);
	}

	public static void println() {
		System.out.println();
	}

	public static String readLine() throws IOException {
		return input.readLine();
	}

	public static String readFile(String path) throws IOException {
		return Files.readString(Path.of(path));
	}

	public static void writeFile(String path, String contents) throws IOException {
		Files.writeString(Path.of(path), contents);
	}
}
