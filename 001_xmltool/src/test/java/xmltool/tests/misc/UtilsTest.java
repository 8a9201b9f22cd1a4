/*
 * A fixture subclass whose setUp loads the shared sample document; it declares no tests.
 */
package xmltool.tests.misc;

import org.junit.Before;

import xmltool.tests.TestEnvAssistant;

public class UtilsTest extends TestEnvAssistant
{
    @Before
    public void setUp() throws Exception {
        getTestfileInternetseiten();
    }


}
