// Stand-in for Microsoft AppCenter Crashes (a retired service): only named as a service to start.
package com.microsoft.appcenter.crashes;

public class Crashes {
}
