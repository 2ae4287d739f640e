package com.jalrilio.duanju.aop

// Marks a method whose timing is worth logging; it has no effect at run time.
@Target(AnnotationTarget.FUNCTION)
annotation class Log(val value: String = "")
