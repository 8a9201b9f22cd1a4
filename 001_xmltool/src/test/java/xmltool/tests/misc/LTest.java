package xmltool.tests.misc;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xmltool.lang.L;

/**
 * Generating the German and English language files from languageText elements.
 */
public class LTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testGeneratePropertiesFileFromXml() throws Exception {
		// Keys come from both input files, also from nested elements. Umlauts given as characters or
		// as escape text (backslash u00c4) are both written as single ISO-8859-1 bytes, which
		// Properties.load in L.readFromFile reads back.
		File lang = write("lang.xml", "<texts><languageText><key>GREETING</key><de>Gr\u00fc\u00dfe</de><en>Greetings</en></languageText>"
				+ "<group><languageText><key>ANGER</key><de>\\u00c4rger $1</de><en>Anger $1</en></languageText></group></texts>");
		File both = write("both.xml", "<texts><languageText><key>OK</key><de>Ok</de><en>Ok</en></languageText></texts>");
		File de = new File(tmp.getRoot(), "de_assistant.dat");
		File en = new File(tmp.getRoot(), "en_assistant.dat");

		L.generatePropertiesFileFromXml(lang, both, de, en);

		Assert.assertEquals("GREETING=Gr\u00fc\u00dfe\nANGER=\u00c4rger $1\nOK=Ok\n",
				new String(Files.readAllBytes(de.toPath()), StandardCharsets.ISO_8859_1));
		Assert.assertEquals("GREETING=Greetings\nANGER=Anger $1\nOK=Ok\n",
				new String(Files.readAllBytes(en.toPath()), StandardCharsets.ISO_8859_1));
	}

	private File write(String name, String root) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + root).getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
