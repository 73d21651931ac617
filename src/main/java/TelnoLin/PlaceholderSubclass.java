package TelnoLin;

// Empty subclass of ExtensionBase.
class PlaceholderSubclass extends ExtensionBase {}
