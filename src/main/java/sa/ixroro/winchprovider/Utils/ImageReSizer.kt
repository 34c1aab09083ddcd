/*
 * Resizes the image at each file path of the map on an IO coroutine and stores its bytes in
 * resultMap under the same key. Entries are handled one after another, and the completion handler
 * then hands resultMap to the listener, which must be set before run finishes.
 */
package sa.ixroro.winchprovider.Utils

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageReSizer (var map:HashMap<String,String>?){
    var resultMap: HashMap<String, ByteArray>? = null
    private var listener:OnResizeFinishListener? = null
    init {
        resultMap = HashMap<String,ByteArray>()
    }
    // Resizes every image of the map in the background and reports all results once done
    fun run(){
        val deff = GlobalScope.launch(Dispatchers.IO) {
            map!!.forEach { (k, v) ->
                println("$k = $v")
                    resize(k,v)
            }
        }
        // Runs once the loop ends, also on failure or cancellation; with three paths and one
        // failing, the listener gets two entries.
        deff.invokeOnCompletion {
            listener!!.onFinish(resultMap!!)
            Log.d("result", resultMap.toString())
        }
    }
    private suspend fun resize(key:String,filePath: String){
        var deff = GlobalScope.async{
            withContext(Dispatchers.IO) {
                Utils.getFileDataFromPath(Utils.resizeBitmap(filePath))
            }
        }
        try {
            resultMap!![key] = deff.await()
        } catch (e: Exception) {
            Log.e("resize", "Could not resize $key", e)
        }
    }
    fun setOnResizeFinishListener(listener: OnResizeFinishListener){
        this.listener = listener
    }
    interface OnResizeFinishListener{
        fun onFinish(resultMap: HashMap<String,ByteArray>)
    }
}
