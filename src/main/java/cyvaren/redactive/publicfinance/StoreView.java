package cyvaren.redactive.publicfinance;

import android.content.Context;
import android.os.Bundle;

import com.velsanor.NewBaseStoreViewController;

public class StoreView extends NewBaseStoreViewController {
    public static Context context=null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Static reference to the newest instance, replaced on every onCreate and cleared when it is destroyed.
        context=this;
    }

    @Override
    protected void onDestroy(){
        if(context==this) context=null;
        super.onDestroy();
    }

    // Covers are named by orientation: after a turn, fetch those missing for the new one, as on first load.
    @Override
    protected void specialUICodeAfterConfig(){
        startDownloadingCovers();
    }
}
