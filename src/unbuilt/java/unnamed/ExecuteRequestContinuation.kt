package unnamed

// 对应挂起函数的续体（挂起状态机）由编译器生成
