// Stand-in for AndroidAutoSize (me.jessyan.autosize.unit.Subunits): the secondary unit to adapt.
package me.jessyan.autosize.unit

enum class Subunits { NONE }
