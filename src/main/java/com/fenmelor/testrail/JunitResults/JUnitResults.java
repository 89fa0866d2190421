package com.fenmelor.testrail.JunitResults;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

/**
 * The JUnit XML reports found under a base path whose relative paths match a glob.
 */
public class JUnitResults {
    private static Logger logger = Logger.getLogger(JUnitResults.class.getName());
    private List<Testsuite> suites = new ArrayList<>();

    public JUnitResults(String basePath, String fileGlobMatcher) throws IOException, JAXBException {
        Path base = Paths.get(basePath);
        // The glob is matched against the path relative to base, so "*.xml" matches only files
        // directly in base, since * does not cross folder separators.
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + fileGlobMatcher);
        List<Path> files;
        // The walk stream holds open directory handles, so it is closed by try-with-resources.
        try(Stream<Path> paths = Files.walk(base)) {
            files = paths.filter(Files::isRegularFile)
                    .filter(path -> matcher.matches(base.relativize(path)))
                    .sorted()
                    .collect(Collectors.toList());
        }
        // One unmarshaller serves every file; a malformed file throws JAXBException and stops the
        // whole read.
        Unmarshaller unmarshaller = JAXBContext.newInstance(Testsuite.class).createUnmarshaller();
        for(Path file : files) {
            logger.fine("Reading " + file);
            // Read as a Testsuite whatever the root's name, so a <testsuites> root gives a suite
            // whose nested suites are its <testsuite> elements.
            suites.add(unmarshaller.unmarshal(new StreamSource(file.toFile()), Testsuite.class).getValue());
        }
    }

    public List<Testsuite> getSuites() {
        return suites;
    }
}
