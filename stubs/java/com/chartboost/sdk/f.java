package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost delegate: a(location) is asked before an interstitial is cached,
 * b(location) before one is shown; the other callbacks are notifications.
 */
public interface f {
	boolean a(String location);
	boolean b(String location);
	boolean b();
	boolean g();
	void a();
	void c();
	void c(String location);
	void d();
	void d(String location);
	void e();
	void e(String location);
	void f();
	void f(String location);
	void g(String location);
}
