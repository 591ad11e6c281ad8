package unnamed

// PreferencesManager.getGraceWindowMinutes 的续体由编译器根据该挂起函数生成
