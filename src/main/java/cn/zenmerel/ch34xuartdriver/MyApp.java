/*
 * Application subclass holding two shared driver references in static fields.
 */
package cn.zenmerel.ch34xuartdriver;

import android.app.Application;

public class MyApp extends Application {
	public static CH9326UARTDriver driverOld;
	public static Gl608CH9326UARTDriver driver;

}
