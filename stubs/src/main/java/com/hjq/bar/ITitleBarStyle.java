// Stand-in for hjq TitleBar's ITitleBarStyle: the look of title bars.
package com.hjq.bar;

public interface ITitleBarStyle {
}
