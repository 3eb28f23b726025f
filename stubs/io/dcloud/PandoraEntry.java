// Stand-in for the uni-app runtime's entry activity (io.dcloud.PandoraEntry), which no registry serves.
// The real one starts the runtime and its pages; this one is a FragmentActivity that shows nothing of
// its own, so modules can run on it.
package io.dcloud;

import androidx.fragment.app.FragmentActivity;

public class PandoraEntry extends FragmentActivity {
}
