// Stand-in for the support preference library's PreferenceManager (android.support.v7.preference),
// written from this app's callers: inflates a preferences XML and names the default shared
// preferences.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferenceManager {
    private final Context context;
    /** The screen the fragment shows. */
    public PreferenceScreen mPreferenceScreen;

    public PreferenceManager(Context context) {
        this.context = context;
    }

    /** The preferences the preference screens store into: {@code <package>_preferences}. */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Inflates the preferences of the XML resource {@code xmlRes} into {@code root}, or into a new
     * screen when root is null, and returns that screen.
     */
    public PreferenceScreen inflateFromResource(int xmlRes, PreferenceScreen root) {
        PreferenceScreen screen = root != null ? root : new PreferenceScreen();
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG || "PreferenceScreen".equals(parser.getName())) {
                    continue;
                }
                // Any other tag becomes a plain Preference and nesting is flattened, unlike the
                // library, which builds each named class and its groups.
                screen.preferences.add("ListPreference".equals(parser.getName())
                        ? new ListPreference(context, attrs) : new Preference(context, attrs));
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot inflate preferences " + xmlRes, e);
        }
        return screen;
    }
}
