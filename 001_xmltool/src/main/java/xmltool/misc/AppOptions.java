/*
 * Loads, queries and saves the XML documents that configure the application: the options, the
 * rules, the user preferences, and the two rule sets used to edit rules and preferences.
 * readOptions must run before the other methods, since most of them dereference options or
 * preferencesDocument. The options document stores per-file display options, keyed by absolute
 * file path and the persisted path of a content node, and also lists of file and ruleset pairs.
 * User preferences are addressed by dotted keys, each part naming one nested element. writeOptions
 * and writePreferences save the documents in UTF-8 and report failures in a dialog instead of
 * throwing.
 */
package xmltool.misc;

import com.obtavio.misc.Pair;
import com.obtavio.misc.PathSteps;
import com.obtavio.misc.UtilsCommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

import xmltool.lang.L;

public class AppOptions {

    /**
     * Bare names are resolved against the per-user configuration folder or currentDir by App's
     * path helpers.
     */
    public static String FILENAME                   = "XMLAssistant_options.xml";
    public static Document options                  = null;

    public static String FILENAME_RULES             = "rules.xml";
    public static String FILENAME_RULES_OF_INSTALL  = "rulesOfInstallation.xml";
    public static String FILENAME_PREFERENCES       = "preferences.xml";
    /**
     * These two names include the "application/" subfolder because App resolves them against
     * currentDir.
     */
    public static String FILENAME_RULES_RULES       = "application/rulesRules.dat";
    public static String FILENAME_PREFERENCES_RULES = "application/preferencesRules.dat";

    public static Document preferencesDocument      = null;
    public static Document rulesDocument            = null;
    public static Document rulesRulesDocument       = null;
    public static Document preferencesRulesDocument = null;


    /**
     * Saves the in-memory preferences document. Edits made in a preferences view persist only when
     * this runs.
     */
    public static void writePreferences() {
        try {
            XmlUtils.writeToFile( preferencesDocument, App.getPreferencesFile(), "UTF-8" );
        } catch( FileNotFoundException e ) {
            MessageDialog.openError( null, L.get("ERROR"), L.get("ERROR_OCCURED", e.getMessage()) );
        } catch( IOException e ) {
            MessageDialog.openError( null, L.get("ERROR"), L.get("ERROR_OCCURED", e.getMessage()) );
        }
    }


    /**
     * Stores value at displayOptions/File[location=absolute path]/Content[path=persisted path
     * steps]/option, creating each missing level.
     */
    public static void setDisplayOption( File file, Content content, String option, String value ) {
        Element mainElement = XmlUtils.getElementOrCreate(AppOptions.options.getRootElement(), "displayOptions");
        Element fileElement = XmlUtils.getChildWithAttrValueDoCreate(mainElement, "File", "location", file.getAbsolutePath());

        Element contentElement = XmlUtils.getChildWithAttrValueDoCreate(fileElement, "Content", "path", XmlUtils.getPathSteps(content, null).persist());
        XmlUtils.setOrCreateElement(contentElement, option, value);
    }


    /**
     * Returns defaultValue if the file, content or option has no entry. Otherwise any text other
     * than "true" (in any case) reads as false.
     */
    public static boolean getDisplayOptionBoolean( File file, Content content, String option, boolean defaultValue ) {
        Element contentElement = getDisplayOptionElement(file, content);
        if( contentElement == null ) {
            return defaultValue;
        }
        Element child = contentElement.getChild(option);
        if( child == null ) {
            return defaultValue;
        }
        return Boolean.parseBoolean(child.getTextTrim());
    }


    /**
     * Non-numeric text makes Integer.parseInt throw NumberFormatException; only a missing entry
     * falls back to defaultValue.
     */
    public static int getDisplayOptionInt( File file, Content content, String option, int defaultValue ) {
        Element contentElement = getDisplayOptionElement(file, content);
        if( contentElement == null ) {
            return defaultValue;
        }
        Element child = contentElement.getChild(option);
        if( child == null ) {
            return defaultValue;
        }
        return Integer.parseInt(child.getTextTrim());
    }


    public static boolean getBooleanValue( Element element, String option, boolean defaultValue ) {
        Element child = element.getChild(option);
        if( child == null ) {
            return defaultValue;
        }
        return Boolean.parseBoolean(child.getTextTrim());
    }

    public static int getIntValue( Element element, String option, int defaultValue ) {
        Element child = element.getChild(option);
        if( child == null ) {
            return defaultValue;
        }
        return Integer.parseInt(child.getTextTrim());
    }

    /**
     * Both overloads store the value as its string form, for example "42" or "true".
     */
    public static void setOption( Element parent, String option, int value ) {
        Element element = XmlUtils.getElementOrCreate( parent, option );
        element.setText( "" + value );
    }

    public static void setOption( Element parent, String option, boolean value ) {
        Element element = XmlUtils.getElementOrCreate( parent, option );
        element.setText( "" + value );
    }

    /**
     * The element is looked up through getElementOrCreate, so defaultValue is returned only if
     * that call yields null.
     */
    public static boolean getBooleanOption( Element parent, String option, boolean defaultValue ) {
        Element element = XmlUtils.getElementOrCreate(parent, option);
        if( element == null ) {
            return defaultValue;
        }
        return Boolean.parseBoolean( element.getText().trim() );
    }


    /**
     * This read path still goes through getElementOrCreate for displayOptions, but it creates no
     * File or Content element. It returns null when either is absent.
     */
    private static Element getDisplayOptionElement( File file, Content content ) {
        Element mainElement = XmlUtils.getElementOrCreate(AppOptions.options.getRootElement(), "displayOptions");
        Element fileElement = XmlUtils.getChildWithAttrValue(mainElement, "File", "location", file.getAbsolutePath());
        if( fileElement == null ) {
            return null;
        }

        PathSteps steps = XmlUtils.getPathSteps(content, null);
        Element contentElement = XmlUtils.getChildWithAttrValue(fileElement, "Content", "path", steps.persist());

        return contentElement;
    }


    public static void writeOptions() {
        try {
            XmlUtils.writeToFile( AppOptions.options, App.getOptionsFile(), "UTF-8" );
        } catch( FileNotFoundException e ) {
            MessageDialog.openError( null, L.get("ERROR"), L.get("ERROR_OCCURED", e.getMessage()) );
        } catch( IOException e ) {
            MessageDialog.openError( null, L.get("ERROR"), L.get("ERROR_OCCURED", e.getMessage()) );
        }
    }


    /**
     * If the per-user rules file is missing, it is seeded by copying the old-location file, or
     * else the installation copy. A failed copy is reported and loading continues.
     */
    public static void readOptions( boolean ignoreFontSetting ) {

        if( !App.getRulesFile().exists() ) {
            try {
                if( App.getRulesFileOld().exists() ) {
                    UtilsCommon.copyFile(App.getRulesFileOld(), App.getRulesFile());
                }
                else if( App.getRulesFileOfInstallation().exists() ) {
                    UtilsCommon.copyFile(App.getRulesFileOfInstallation(), App.getRulesFile());
                }
            } catch (IOException e) {
                MessageDialog.openError( null, L.get("ERROR"), L.get("ERROR_OCCURED", e.getMessage()) );
            }
        }


        AppOptions.rulesDocument            = XmlUtils.getDocumentUTF8( App.getRulesFile(), "rulesets" );
        AppOptions.rulesRulesDocument       = XmlUtils.getDocumentUTF8( App.getRulesRulesFile(), null );

        // Runs before the options document is loaded. updateUserPreferences reads App.unregistered
        // at this point to choose the editor font.
        AppOptions.rereadUserPreferences(ignoreFontSetting);

        AppOptions.preferencesRulesDocument = XmlUtils.getDocumentUTF8 (App.getPreferencesRulesFile(), null );
        AppOptions.options                  = XmlUtils.getDocumentUTF8( App.getOptionsFile(), "XMLAssistantOptions" );
    }


    public static void rereadUserPreferences( boolean ignoreFontSetting ) {
        // Replaces the preferences document with a fresh read from disk, discarding unsaved
        // in-memory edits, then applies the font and defaults again.
        AppOptions.preferencesDocument = XmlUtils.getDocumentUTF8( App.getPreferencesFile(), null );
        AppOptions.updateUserPreferences(ignoreFontSetting);
    }


    public static Element getMainElement( String name ) {
        return XmlUtils.getElementOrCreate( AppOptions.options.getRootElement(), name );
    }


    /**
     * A null file is ignored. Every change is recorded under lastRulesetsSelected, but files
     * directly inside the templates directory are kept out of recentFiles.
     */
    public static void onRulesetChange( File file, String ruleset ) {
        if( file == null ) {
            return;
        }

        setFileRulesetPair(file, ruleset, "lastRulesetsSelected");
        if( file.getAbsoluteFile().getParentFile().equals(App.getTemplatesDir()) ) {
            return;
        }
        setFileRulesetPair(file, ruleset, "recentFiles");
    }


    /**
     * An entry found with the same path is detached before a new one is appended, so the latest
     * choice sits last in the list.
     */
    public static void setFileRulesetPair( File file, String ruleset, String mainElement ) {
        Element element = XmlUtils.getElementOrCreate(AppOptions.options.getRootElement(), mainElement);

        Element existing = XmlUtils.getChildWithChildValue(element, "file", "path", file.getAbsolutePath());
        if( existing != null ) {
            existing.detach();
        }

        Element subElement = XmlUtils.createElementNoNamespace( element, "file" );
        XmlUtils.createSubelementNoNamespace( subElement, "path", file.getAbsolutePath() );
        XmlUtils.createSubelementNoNamespace( subElement, "ruleset", ruleset );
    }


    /**
     * A file entry without a path gives a null File. The list is reversed so the most recently
     * added entry comes first.
     */
    public static ArrayList<Pair<File, String>> getFileRulesetPairs( String mainElement ) {
        ArrayList<Pair<File, String>> ret = new ArrayList<Pair<File, String>>();

        Element element = XmlUtils.getElementOrCreate(AppOptions.options.getRootElement(), mainElement);
        List<Element> files = element.getChildren("file");
        for( Element fileElement : files  ) {
            String path = fileElement.getChildText("path");
            String ruleset = fileElement.getChildText("ruleset");
            File file = null;
            if( path != null ) {
                file = new File(path);
            }
            ret.add( new Pair<File, String>(file, ruleset) );
        }
        Collections.reverse(ret);
        return ret;
    }


    public static void updateUserPreferences( boolean ignoreFontSetting ) {
        // Expects xmleditor/font with face, size, bold and italic children. A missing element or a
        // non-numeric size fails here.
        Element xmleditorElement = AppOptions.preferencesDocument.getRootElement().getChild("xmleditor");
        Element fontElement = xmleditorElement.getChild("font");
        String face = fontElement.getChildText("face");
        int size = Integer.parseInt( fontElement.getChildText("size") );
        boolean bold = Boolean.parseBoolean( fontElement.getChildText("bold") );
        boolean italic = Boolean.parseBoolean( fontElement.getChildText("italic") );
        // The flags are OR-ed into one style, so bold plus italic gives SWT.BOLD | SWT.ITALIC.
        int style = SWT.NORMAL;
        if( bold ) {
            style |= SWT.BOLD;
        }
        if( italic ) {
            style |= SWT.ITALIC;
        }
        if( !ignoreFontSetting ) {
            // An unregistered copy always registers Courier New at size 10, keeping only the
            // chosen style. When ignoreFontSetting is set, the registry is left untouched.
            if( App.unregistered ) {
                JFaceResources.getFontRegistry().put( "XMLEditorFont", new FontData[] { new FontData("Courier New", 10 , style) });
            } else {
                JFaceResources.getFontRegistry().put( "XMLEditorFont", new FontData[] { new FontData(face, size, style) });
            }
        }

        // Ensures output.lineSeparator exists, defaulting it to "system".
        Element found = getUserPreferenceElement( "output.lineSeparator" );
        if( found == null ) {
            AppOptions.setUserPreference( "output.lineSeparator", "system" );
        }
    }


    /**
     * Treats the preference as a comma-separated list. For example, adding "c" to "a,b" gives
     * "a,b,c", adding "b" leaves it unchanged, and a missing or blank value becomes just "c".
     */
    public static void addToUserPreference( String key, String value ) {
        String found = AppOptions.getUserPreference(key);
        if( found != null ) {
            String[] splitted = found.split(",");
            for( String curr : splitted ) {
                if( curr.equals(value) ) {
                    // Already added
                    return;
                }
            }
        }
        if( found == null || found.trim().length() == 0 ) {
            AppOptions.setUserPreference(key, value);
        } else {
            AppOptions.setUserPreference(key, found+","+value);
        }
    }


    /**
     * Items are matched exactly, with no trimming, so "a, b" contains " b" but not "b".
     */
    public static boolean hasUserPreference( String key, String value ) {
        String found = AppOptions.getUserPreference(key);
        if( found == null ) {
            return false;
        }
        String[] splitted = found.split(",");
        for( String curr : splitted ) {
            if( curr.equals(value) ) {
                return true;
            }
        }
        return false;

    }


    /**
     * Each dot-separated part becomes a nested element, created if missing. For example,
     * "output.lineSeparator" sets the text of root/output/lineSeparator and replaces its previous
     * content.
     */
    public static void setUserPreference( String key, String value ) {
        String[] splitted = key.split("\\.");

        Element element = AppOptions.preferencesDocument.getRootElement();
        for( String part : splitted ) {
            Element child = element.getChild(part);
            if( child == null ) {
                child = XmlUtils.createElementNoNamespace( element, part );
            }
            element = child;
        }
        element.setText(value);
    }


    public static String getUserPreference( String key ) {
        Element found = getUserPreferenceElement(key);
        if( found == null ) {
            return null;
        }
        return found.getText();
    }


    /**
     * Walks the same dotted path without creating anything. It returns null as soon as one part is
     * missing.
     */
    public static Element getUserPreferenceElement( String key ) {
        String[] splitted = key.split("\\.");

        Element element = AppOptions.preferencesDocument.getRootElement();
        for( String part : splitted ) {
            if( element == null ) {
                return null;
            }
            element = element.getChild(part);
        }
        return element;
    }


    /**
     * Falls back to defaultValue only when the element is missing. An existing empty element
     * returns "".
     */
    public static String getUserPreference( String key, String defaultValue ) {
        String value = getUserPreference(key);
        if( value == null ) {
            return defaultValue;
        }
        return value;
    }

}
