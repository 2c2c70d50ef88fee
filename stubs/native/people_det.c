/* Stand-in for the app's own native library people_det: nothing calls into it, so it is empty and
 * only has to load when AutoBeautyActivity calls System.loadLibrary("people_det"). */
