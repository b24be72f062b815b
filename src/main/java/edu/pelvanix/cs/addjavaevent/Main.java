/*
 * Command-line tool that adds a listener-style event to an existing Java class. main checks the
 * path argument, reads the source, copies its package statement and asks for an event name.
 * addListenerInterface then writes a one-method listener interface beside the target file. After
 * that, addEventCode inserts a listener list, add/remove methods and a private fire method just
 * after the class's opening brace, adding an ArrayList import when none is present. Because the
 * interface is written first, a class that cannot be found still leaves the new interface file
 * behind before the program exits.
 */
package edu.pelvanix.cs.addjavaevent;

import static org.apache.commons.lang3.StringUtils.replaceAll;
import static org.apache.commons.lang3.StringUtils.substringAfterLast;
import static org.apache.commons.lang3.StringUtils.substringBefore;
import static org.apache.commons.lang3.StringUtils.substringBeforeLast;
import static sbcc.Core.print;
import static sbcc.Core.println;
import static sbcc.Core.readFile;
import static sbcc.Core.readLine;
import static sbcc.Core.writeFile;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Main {

	public static void main(String[] args) throws IOException {

	    println(System.lineSeparator() + "ADD JAVA EVENT v1.0" + System.lineSeparator());
	    
	    // Each validation failure prints a message and exits with status -1 before any file is
	    // read or written.
	    if (args.length == 0) {
	        println("Usage:  java -jar AddJavaEvent.jar {full path of a .java class file}");
	        System.exit(-1);
	    }
		
		String path = args[0];
		File file = new File(path);
		
		if (!file.exists()) {
			println("PROBLEM:  The path, " + path + ", does not exist.");
			System.exit(-1);
		}
		
        if (!file.isFile()) {
            println("PROBLEM:  The path, " + path + ", is not a file." + System.lineSeparator());
            println("Ensure that the .java file that you wish to add the event to is the active view in Eclipse when the tool is run.");
            System.exit(-1);
        }
		
		if (!path.endsWith(".java")) {
            println("PROBLEM:  The path, " + path + ", is not a .java file." + System.lineSeparator());
            println("Ensure that the .java file that you wish to add the event to is the active view in Eclipse when the tool is run.");
		    System.exit(-1);
		}
		
		String source = readFile(path);

		// Everything before the last separator, so the generated interface lands in the same
		// directory as the target class.
		String sourceDir = substringBeforeLast(path, File.separator);
		
		
		println("TARGET      : " + path + System.lineSeparator());
		
		String className = classNameFromPath(path);
		println("CLASS       :  " + className + System.lineSeparator());
		
		// The group is the whole statement, for example "package a.b;", so it can be pasted into
		// the new file as is; with no package statement pkg stays empty.
		Pattern pat = Pattern.compile("(package\\s+[a-zA-Z_][\\.\\w]*;)");
		Matcher m = pat.matcher(source);
		String pkg = "";
		
		if (m.find())
			pkg = m.group();
		
		println("PACKAGE     :  " + pkg);
		
		print("EVENT NAME (e.g CountChanged):  ");
		String eventName = readLine();
		println();
		
		// Only a lowercase first letter is rejected; a name starting with a digit or underscore
		// passes.
		if (Character.isLowerCase(eventName.charAt(0))) {
		    println("PROBLEM:  The event name must be UpperCamelCase.");
		    System.exit(-1);
		}
		
		int step = 1;
		addListenerInterface(sourceDir, eventName, pkg, className);
		println("[" + step++ + "]  Added " + listenerName(eventName) + ".java" + System.lineSeparator());
		addEventCode(args[0], source, eventName);
		println("[" + step++ + "]  Modified " + className + ".java" + System.lineSeparator());
	}

	/**
	 * For example, "/src/Foo.java" gives "Foo"; the class name is taken from the file name, not
	 * from the source.
	 */
	private static String classNameFromPath(String path) {
		return substringBefore(substringAfterLast(path, File.separator), ".java");
	}


	private static void addEventCode(String path, String source, String eventName)
			throws IOException {
		
		String contents = System.lineSeparator() + System.lineSeparator() +
						  "	private ArrayList<%listener_intf_name%> %camel_event_name%Listeners = new ArrayList<>();" + System.lineSeparator() + System.lineSeparator() +

						  "	public void add%listener_intf_name%(%listener_intf_name% listener) {" + System.lineSeparator() +
						  "		%camel_event_name%Listeners.add(listener);" + System.lineSeparator() +
						  "	}" + System.lineSeparator() +
						  
						  "	public void remove%listener_intf_name%(%listener_intf_name% listener) {" + System.lineSeparator() +
						  "		%camel_event_name%Listeners.remove(listener);" + System.lineSeparator() +
						  "	}" + System.lineSeparator() + System.lineSeparator() +
						  
						  "	private void fire%event_name%() {" + System.lineSeparator() +
						  "		for (var listener : %camel_event_name%Listeners)" + System.lineSeparator() +
						  "			listener.%camel_event_name%(this);" + System.lineSeparator() +
						  "	}" + System.lineSeparator()
						  ;
		
		// With CountChanged this yields CountChangedListener, the field countChangedListeners, the
		// methods addCountChangedListener and removeCountChangedListener, and fireCountChanged,
		// which calls countChanged(this) on each listener.
		contents = replaceAll(contents, "%listener_intf_name%", listenerName(eventName));
		contents = replaceAll(contents, "%camel_event_name%", camel(eventName));
		contents = replaceAll(contents, "%event_name%", eventName);
		
		String className = classNameFromPath(path);
		
		// Matches "class Name" up to the first brace, skipping any extends or implements clause,
		// so m.end() points just past the brace; className is inserted unquoted, so it is read as
		// a regex.
		Pattern pat = Pattern.compile("class\\s+" + className + "\\b[^{;*/]*\\{");
		Matcher m = pat.matcher(source);
		
		if (m.find()) {
			StringBuilder sb = new StringBuilder(source);
			sb.insert(m.end(), contents);
			source = sb.toString();
			
			/*
			 * Checks and add the following import where needed:
			 * 
			 * 		import java.util.ArrayList;
			 */
			
			boolean found = Pattern.compile("import\\s+java\\.util\\.\\*").matcher(source).find() ||
							Pattern.compile("import\\s+java\\.util\\.ArrayList").matcher(source).find();
			
			// The check runs on the already modified source and accepts either the java.util
			// wildcard or the explicit ArrayList import.
			if (!found)	{
				sb = new StringBuilder(source);
				pat = Pattern.compile("(package\\s+[a-zA-Z_][\\.\\w]*;)"); // package decl
				m = pat.matcher(source);
				
				// The import goes right after the package statement, or at the very start of the
				// file when there is none.
				sb.insert(m.find() ? m.end() : 0, System.lineSeparator() + System.lineSeparator() +
                                					  "import java.util.ArrayList;" +
                                                      System.lineSeparator() );
				source = sb.toString();
			}

			writeFile(path, source);
		} else {
			println("PROBLEM:  The class, " + className + ", was not found in " + path + ".");
			System.exit(-1);
		}
	}

	
	private static void addListenerInterface(String sourceDir, String eventName, String pkg, String className)
			throws IOException {
		// The method's parameter is typed as the target class, which matches the this argument
		// passed by the generated fire method.
		String contents = pkg + System.lineSeparator() + System.lineSeparator() +
						  "public interface %listener_intf_name% {\n" +
						  "	public void %camel_event_name%(%class_name% source);\n" +
						  "}";
		contents = replaceAll(contents, "%listener_intf_name%", listenerName(eventName));
		contents = replaceAll(contents, "%camel_event_name%", camel(eventName));
		contents = replaceAll(contents, "%class_name%", className);
		
		writeFile(sourceDir + File.separator + listenerName(eventName) + ".java", contents);
	}


	/**
	 * Lowercases only the first character, so CountChanged becomes countChanged.
	 */
	private static String camel(String eventName) {
		return eventName.substring(0, 1).toLowerCase() + eventName.substring(1);
	}


	private static String listenerName(String eventName) {
		return eventName + "Listener";
	}
}
