/*
 * Gives the SDK's screens the SDK's language, when the host app has set one.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import com.portmone.ecomsdk.PortmoneSDK;

import java.util.Locale;

public final class LocaleWrapper {

    public static Context wrap(Context base) {
        String language = PortmoneSDK.getLanguage();
        if (language == null) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return base.createConfigurationContext(configuration);
    }
}
