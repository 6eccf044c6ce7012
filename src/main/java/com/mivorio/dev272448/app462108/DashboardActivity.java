package com.mivorio.dev272448.app462108;

/**
 * Base of the dashboard screens, which list the app's sections.
 */
public abstract class DashboardActivity extends MivorioActivity {
}
