/*
 * Reads JUnit XML reports from a directory and publishes their results to TestRail, driven
 * entirely by command-line options. `run(String[])` parses the options with Apache Commons CLI,
 * turns on verbose logging if asked, and converts the numeric ids. The second `run` prints the
 * settings with the password masked, then wires a `TestRailClient` into a `TestRailMatcher`. It
 * hands the matcher the parsed `JUnitResults` and prints the overall success flag. The
 * run-description option is used as a format pattern that receives the project id and suite id.
 */
package com.fenmelor;

import com.fenmelor.testrail.JunitResults.JUnitResults;
import com.fenmelor.testrail.TestRailClient;
import com.fenmelor.testrail.TestRailConfiguration;
import com.fenmelor.testrail.TestRailMatcher;
import com.fenmelor.testrail.TestRailObjects.ElementNotFoundException;
import com.fenmelor.testrail.TestRailObjects.ProjectResult;
import com.fenmelor.testrail.TestRailObjects.TestRailException;
import com.fenmelor.testrail.utils.RunDescription;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class App {
    /**
     * All checked exceptions propagate out of `main`, so a missing required option, a bad report
     * or a failed upload ends the program with a stack trace.
     */
    public static void main(String[] args) throws IOException, JAXBException, TestRailException, ParseException, ElementNotFoundException {
        run(args);
    }

    private static CommandLine getCommandLine(String[] args) throws ParseException {
        // Options d, h, u, p, g, j and i are marked required, while m, e and v are optional; every
        // option takes one argument, including -v, whose value is never read.
        Option optionD = Option.builder("d").argName("basePath").hasArg().required().desc("The directory contains all test result. Ex: D:\\projects\\demo\\testrail-plugin-master\\src\\test\\resources\\").build();
        Option optionH = Option.builder("h").argName("testRailHost").hasArg().required().desc("TestRail host. Ex: https://demo.testrail.example").build();
        Option optionU = Option.builder("u").argName("testRailUser").hasArg().required().desc("TestRail username. Ex: user@mail.example").build();
        Option optionP = Option.builder("p").argName("testRailPassword").hasArg().required().desc("TestRail password. Ex: <password>").build();
        Option optionG = Option.builder("g").argName("globMatchers").hasArg().required().desc("Report Glob Matcher: Ex: TestResults\\*.xml").build();
        Option optionJ = Option.builder("j").argName("projectId").hasArg().required().desc("ProjectId. Ex: 3").build();
        Option optionI = Option.builder("i").argName("description").hasArg().required().desc("Run description").build();
        Option optionM = Option.builder("m").argName("mileStoneId").hasArg().desc("mileStoneId").build();
        Option optionE = Option.builder("e").argName("envId").hasArg().desc("envId").build();
        Option optionV = Option.builder("v").argName("verbose").hasArg().desc("Logging").build();

        // create Options object
        Options options = new Options();

        CommandLineParser parser = new DefaultParser();
        // add parse arguments
        options.addOption(optionD);
        options.addOption(optionH);
        options.addOption(optionU);
        options.addOption(optionP);
        options.addOption(optionG);
        options.addOption(optionJ);
        options.addOption(optionI);
        options.addOption(optionM);
        options.addOption(optionE);
        options.addOption(optionV);

        String header = "Header";
        String footer = "Footer";

        // automatically generate the help statement
        HelpFormatter formatter = new HelpFormatter();
        // The usage text is printed on every call, before parsing, so it appears even when the
        // arguments are valid.
        formatter.printHelp("TestRail", header, options, footer, true);
        // parse the command line arguments
        return parser.parse(options, args);
    }

    private static void run(String[] args) throws ParseException, JAXBException, IOException, TestRailException, ElementNotFoundException {
        System.out.println("The tool to update TestRail from JUnit result format report!");

        CommandLine cmd = getCommandLine(args);
        // Only the presence of -v matters here; its argument is ignored.
        configureLoggers(cmd.hasOption("v"));
        String host = cmd.getOptionValue("h");
        String basePath = cmd.getOptionValue("d");
        String fileGlobMatcher = cmd.getOptionValue("g");
        String password = cmd.getOptionValue("p");
        String user = cmd.getOptionValue("u");
        // -j is required, so `getIntValue` cannot return null here and unboxing to int is safe; a
        // non-numeric value throws `NumberFormatException`.
        int projectId = getIntValue(cmd, "j");
        // Milestone and environment ids stay null when omitted and are passed on as null.
        Integer mileStoneId = getIntValue(cmd, "m");
        Integer envId = getIntValue(cmd, "e");
        String description = cmd.getOptionValue("i");
        run(host, user, password, projectId, mileStoneId, envId, basePath, fileGlobMatcher,description);
    }

    /**
     * Returns null for an absent option rather than a default; `parseInt` throws for text such as
     * "abc" or values beyond the int range.
     */
    private static Integer getIntValue(CommandLine cmd, String key) {
        String value = cmd.getOptionValue(key);
        if(value == null)
            return null;
        return Integer.parseInt(value);
    }

    private static void run(String host, String user, String password, int projectId, Integer mileStoneId, Integer envId,
                            String basePath, String fileGlobMatcher, String description) throws IOException, JAXBException, TestRailException, ElementNotFoundException {
        System.out.println("host : " + host);
        System.out.println("user : " + user);
        // The password is never echoed, only a fixed mask.
        System.out.println("password : ********");
        System.out.println("projectId : " + projectId);
        System.out.println("basePath : " + basePath);
        System.out.println("fileGlobMatcher : " + fileGlobMatcher);
        System.out.println("description : " + description);
        System.out.println("mileStoneId : " + mileStoneId);
        System.out.println("env : " + envId);
        TestRailConfiguration config = new TestRailConfiguration(host, user, password);
        TestRailMatcher testRailMatcher = new TestRailMatcher(new TestRailClient(config));
        // The -i value becomes a `String.format` pattern: "Nightly %d/%d" with project 3 and suite
        // 7 yields "Nightly 3/7". A pattern without specifiers ignores the extra arguments, while
        // a malformed specifier throws when a run is created.
        testRailMatcher.setRunDescription(new RunDescription() {
            @Override
            public String getRunDescription(int projectId, int suiteId) {
                return String.format(description, projectId, suiteId);
            }
        });
        // The base directory and glob together select which report files are read.
        JUnitResults jUnitResults = new JUnitResults(basePath, fileGlobMatcher);
        ProjectResult projectResult = testRailMatcher.perform(projectId,jUnitResults, mileStoneId, envId);
        System.out.println("Finished. Success = " + projectResult.isSuccess());
    }

    /**
     * Without verbose mode the logging configuration is left as it is.
     */
    private static void configureLoggers(boolean verbose) {
        if(!verbose) {
            return;
        }
        // A single handler set to ALL is shared by both loggers, so the handler itself filters
        // nothing.
        ConsoleHandler handler = new ConsoleHandler();
        handler.setLevel(Level.ALL);

        configureLogger(handler, JUnitResults.class);
        configureLogger(handler, TestRailMatcher.class);
    }

    /**
     * Looks the logger up by class name, which is the same name `TestRailMatcher` uses for its
     * static logger. It copies the handler's level (ALL) onto the logger so that fine-grained
     * records are not dropped before reaching the handler.
     */
    private static void configureLogger(ConsoleHandler handler, Class clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        logger.addHandler(handler);
        logger.setLevel(handler.getLevel());
    }
}
