// Stand-in for Firebase's KTX entry point.
package com.google.firebase

object Firebase
