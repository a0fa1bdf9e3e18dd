/*
 * Starts external processes in two ways. runCmdWithEnv takes an argument list plus extra
 * environment variables, drains the merged output and reports success as exit code 0. runCmd takes
 * one command string and returns its stdout. buildCmd and buildEnv prepare the argument list and
 * the variables for launching a Java main class in a child JVM on the RCMS lib and plugins
 * classpath.
 */
package com.briravia.rcms.common.utils;

import com.briravia.rcms.common.config.IRCMSConfigService;
import com.briravia.rcms.common.config.RCMSConfigFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandLines {
	private static final Logger mainLogger = LoggerFactory.getLogger("MAIN_RCMS");
	private static final IRCMSConfigService configService = RCMSConfigFactory.build();

	public static boolean runCmdWithEnv(List<String> command, Map<String, String> env)
			throws Exception {
		return runCmdWithEnv(command, env, false);
	}

	public static boolean runCmdWithEnv(List<String> command,
			Map<String, String> env, boolean isPrint) throws Exception {
		ProcessBuilder p = new ProcessBuilder(command);
		p.environment().putAll(env);
		// Merging stderr into stdout lets the single read loop below drain both, so the child
		// cannot stall on a full error pipe.
		p.redirectErrorStream(true);
		Process proc = p.start();

		BufferedReader br = new BufferedReader(new InputStreamReader(
				proc.getInputStream()));
		String line;
		while ((line = br.readLine()) != null) {
			if (isPrint) System.out.println(line);
		}
		// Called only after the output reaches end of stream, that is, once the child has closed
		// its output.
		int exitCode = proc.waitFor();
		boolean  status = exitCode == 0;
		if(!status) mainLogger.error(command.toString() + env.toString()+" status="+exitCode);
		proc.destroy();
		return status;
	}

	public static boolean runCmdWithEnv(List<String> command) throws Exception {
		return CommandLines.runCmdWithEnv(command,
				new HashMap<String, String>());
	}

	/**
	 * These variable names are what the child process reads; the map is meant to be passed to
	 * runCmdWithEnv.
	 */
	public static Map<String, String> buildEnv(String date, String nodeTechName, String listNodeName) {
		Map<String, String> results = new HashMap<String, String>();
		results.put("dataDate", date);
		results.put("dataDir", configService.getDataDirectory());
		results.put("nodeList", listNodeName);
		results.put("nodeTech", nodeTechName);
		return results;
	}
	
	/**
	 * Depth-first; each jar adds ";" plus its path, so the result starts with a semicolon, for
	 * example ";C:\a.jar;C:\b\c.jar", or is "" when no jar is found.
	 */
	public static String scanJarFiles(File dir){
		String result = "";
		for(File listFile : dir.listFiles()){
			if(listFile.isDirectory()){
				String subResult = scanJarFiles(listFile);
				if(!subResult.isEmpty()) 
					result += subResult;
			}
			else if(listFile.getName().endsWith(".jar")){
				result += ";"+listFile.getAbsolutePath();
			}				 
		}
		return result;
	}
	

	/**
	 * The order is java.exe, the logback property, JAVA_OPTS tokens, the optional heap sizes, then
	 * -classpath, the wildcard classpath and the main class. The ";" separators and the java.exe
	 * path assume Windows.
	 */
	public static List<String> buildCmd(Class mainClass, boolean option) {
		List<String> results = new ArrayList<String>();
		String rcmsHome = configService.getRCMSHome();
		results.add(System.getenv("JAVA_HOME") + "\\bin\\java.exe");
		String jar = rcmsHome + File.separator + "lib" + File.separator + "*"+ ";"
				+rcmsHome+File.separator+"plugins"+File.separator+"*";
		results.add("-Dlogback.configurationFile=\"file:/" + rcmsHome
				+ "\\conf\\rcmslogback.xml\"");
		
		String javaOpts = System.getenv("JAVA_OPTS");
		
		if(javaOpts!=null){
			javaOpts = javaOpts.trim();
			if(!javaOpts.isEmpty()){
				// Splits on single spaces and drops empty tokens, so a quoted option value
				// containing spaces becomes several arguments.
				String[] opts = javaOpts.split(" ");
				for(String opt : opts){
					if(!opt.trim().isEmpty())
						results.add(opt);
				}
			}
		}
		if (option) {
			results.add("-Xmx" + configService.getCompareMemory());
			results.add("-Xms512M");
		}
		results.add("-classpath");
		results.add(jar);
		results.add(mainClass.getName());
		System.out.println(results.toString());
		return results;
	}
	/**
	 * 
	 * @param command
	 * @return the output of the command, one line per output line
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static String runCmd(String command) throws IOException,
			InterruptedException {
		
		// exec splits the string on whitespace. Only stdout is returned, and the exit code is not;
		// each output line ends with "\n". stderr is read and dropped on its own thread, so a child
		// that fills that pipe cannot block.
		Process p = Runtime.getRuntime().exec(command);
		InputStream err = p.getErrorStream();
		new Thread(() -> {
			try {
				while (err.read() >= 0);
			} catch (IOException ex) {
			}
		}).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				p.getInputStream()));
		StringBuilder buffer = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			buffer.append(line).append("\n");
		}
		// The exit code is not checked; callers get only the collected text.
		p.waitFor();
		p.destroy();
		return buffer.toString();
	}

}
