/*
 * Base for the app's activities that keeps a static list of live instances; each adds itself in
 * onCreate, and onDestroy removes every copy of it, even if registered twice.
 */
package misarex.touchwaves.com;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

public class BaseActivity extends Activity {
    public static ArrayList<Activity> listActivity = new ArrayList<Activity>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listActivity.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listActivity.removeAll(Collections.singleton(this));
    }
}
