package cytalor.trader;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context for code that has none of its own, such as the rules'
 * reading of the user's settings.
 */
public class ActDroidApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
