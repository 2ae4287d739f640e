// Stand-in for the yk ad SDK's AdInfo (plain).
package com.yk.e.`object`

class AdInfo
