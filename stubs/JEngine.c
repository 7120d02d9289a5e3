/*
 * Stand-in for the native library JEngine of the host simulator, which is not available.
 * vm.Madonna.setServer loads it with System.loadLibrary("JEngine"); in server mode no native
 * method of the program is called, so the library holds no functions.
 */
