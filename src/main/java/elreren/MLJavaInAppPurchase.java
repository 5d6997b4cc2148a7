package elreren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import util_iab.IabHelper;
import util_iab.IabResult;
import util_iab.Inventory;
import util_iab.Purchase;
import util_iab.SkuDetails;

/**
 * Java side of in-app billing for the native code. Every billing outcome is reported through
 * MLJavaToNative, and every item is handled as consumable.
 */
public class MLJavaInAppPurchase
 {
     public static final String MYCLASS_TAG = "MLJIAP";

     private Context m_context = null;
     private Activity m_activity = null;

     // this is setup like this:
     //   - jipSetContext() should be called when creating the app, before jipOnMainActivityCreate() is called
     //   - then jipOnMainActivityCreate() is called  (IAB is initialized)
     //   - then my_receivedBroadcast() is called     (IAB getInventory is queried)


     public void jipSetContext(Context  context)    { m_context  = context;  }
     public void jipSetActivity(Activity activity)  { m_activity = activity; }

     public void my_receivedBroadcast()
     {
         Log.d(MYCLASS_TAG, "my_receivedBroadcast(): Received broadcast notification. Querying inventory.");
         // Throws NullPointerException if jipOnMainActivityCreate has not run yet, because mHelper
         // is still null.
         mHelper.queryInventoryAsync(mGotInventoryListener);
     }
     

     /**
      * All billing errors go to the error log under MYCLASS_TAG.
      */
     void complain(String message)
     {
         Log.e(MYCLASS_TAG, "**** MLJavaInAppPurchase Error: " + message);
     }

     // IAB Helper: 'mHelper' is the object we will use for IAB communications
     IabHelper mHelper;

     // ---> (BEGIN) Game-specific constants that corresponds to what is specified in Dev Console >>> All these can not be changed generally !!
     static final String SKU_PREMIUM        = "premium";

     static final String SKU_INFINITE_GAS_MONTHLY = "infinite_gas_monthly";
     static final String SKU_INFINITE_GAS_YEARLY  = "infinite_gas_yearly";

     static final String SKU_PACK1 = "diam_pack1";
     static final String SKU_PACK2 = "diam_pack2";
     static final String SKU_PACK3 = "diam_pack3";
     static final String SKU_PACK4 = "diam_pack4";
     static final String SKU_PACK5 = "diam_pack5";
     // ---> (END) Game-specific constants that corresponds to what is specified in Dev Console >>> All these can not be changed generally !!

     // (arbitrary) request code for the purchase flow
     static final int RC_REQUEST = 10001;

     // Query inventory listener; used for getting inventory details.
     IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
     {

      // --------------------------------------------------------------------
      //  (START) mGotInventoryListener --------------------------------------------------------------------    
      public void onQueryInventoryFinished(IabResult result, Inventory inventory)
      {
          Log.d(MYCLASS_TAG, "Query inventory finished.");

          // Have we been disposed of in the meantime? If so, quit.
          if (mHelper == null) 
          {
              //  Notify native side
              MLJavaToNative.natIAPOnQueryInventoryFinished("@NO_HELPER");
              return;
          } // if ()

          // Is it a failure?
          if (result.isFailure()) 
          {
              complain("Failed to query inventory: " + result);
              //  Notify native side
              MLJavaToNative.natIAPOnQueryInventoryFinished("@QUERY_FAILED");
              return;
          } // if ()

          Log.d(MYCLASS_TAG, "Query inventory was successful.");

          /*
           * Check for items we own. Notice that for each purchase, we check
           * the developer payload to see if it's correct! See
           * verifyDeveloperPayload().
           */
          // Do we have the SKU_PACK1 ??? Cosume it.
          Purchase diamsPurchase1 = inventory.getPurchase(SKU_PACK1);
          // Packs still owned from earlier sessions are consumed on every inventory query. Because
          // verifyDeveloperPayload always returns true, only the null check decides this.
          if (diamsPurchase1 != null && verifyDeveloperPayload(diamsPurchase1)) 
          {
              Log.d(MYCLASS_TAG, ">>>>>>>>>>>>>>>>> We have SKU_PACK1. Consuming it. <<<<<<<<<<<<<< !!");
              mHelper.consumeAsync(inventory.getPurchase(SKU_PACK1), mConsumeFinishedListener);
          }

          // Do we have the SKU_PACK2 ??? Cosume it.
          Purchase diamsPurchase2 = inventory.getPurchase(SKU_PACK2);
          if (diamsPurchase2 != null && verifyDeveloperPayload(diamsPurchase2))
          {
              Log.d(MYCLASS_TAG, ">>>>>>>>>>>>>>>>> We have SKU_PACK2. Consuming it. <<<<<<<<<<<<<< !!");
              mHelper.consumeAsync(inventory.getPurchase(SKU_PACK2), mConsumeFinishedListener);
          }

          // Do we have the SKU_PACK3 ??? Cosume it.
          Purchase diamsPurchase3 = inventory.getPurchase(SKU_PACK3);
          if (diamsPurchase3 != null && verifyDeveloperPayload(diamsPurchase3))
          {
              Log.d(MYCLASS_TAG, ">>>>>>>>>>>>>>>>> We have SKU_PACK3. Consuming it. <<<<<<<<<<<<<< !!");
              mHelper.consumeAsync(inventory.getPurchase(SKU_PACK3), mConsumeFinishedListener);
          }

          // Do we have the SKU_PACK4 ??? Cosume it.
          Purchase diamsPurchase4 = inventory.getPurchase(SKU_PACK4);
          if (diamsPurchase4 != null && verifyDeveloperPayload(diamsPurchase4)) 
          {
              Log.d(MYCLASS_TAG, ">>>>>>>>>>>>>>>>> We have SKU_PACK4. Consuming it. <<<<<<<<<<<<<< !!");
              mHelper.consumeAsync(inventory.getPurchase(SKU_PACK4), mConsumeFinishedListener);
          } // if ()


          // Do we have the SKU_PACK5 ??? Cosume it.
          Purchase diamsPurchase5 = inventory.getPurchase(SKU_PACK5);
          if (diamsPurchase5 != null && verifyDeveloperPayload(diamsPurchase5)) 
          {
              Log.d(MYCLASS_TAG, ">>>>>>>>>>>>>>>>> We have SKU_PACK5. Consuming it. <<<<<<<<<<<<<< !!");
              mHelper.consumeAsync(inventory.getPurchase(SKU_PACK5), mConsumeFinishedListener);
          } // if ()


          // The inventory string is built only after the consume calls have been started.
          String inventStr = "";    

          // Get all SKU details and concatenate them into one string for the native side
          List<SkuDetails> sdLst = inventory.getAllSkuDetails();
    
          int cnt = sdLst.size();
          // The native side gets "SKUCNT=<n>:" followed by each SKU's JSON with no separator, e.g.
          // two SKUs give "SKUCNT=2:{...}{...}" and none gives "SKUCNT=0:".
          inventStr += "SKUCNT=" + cnt + ":";

          for (int idt = 0; idt < cnt; ++idt)
          {
              SkuDetails sd = sdLst.get(idt);
              inventStr += sd.getJsonStr();
          } // for ()
  
          Log.d(MYCLASS_TAG, "Initial inventory query finished; enabling main UI. inventStr='" + inventStr + "'");

          //  Send the inventory string to native side
          MLJavaToNative.natIAPOnQueryInventoryFinished(inventStr);
      } // onQueryInventoryFinished()
      //  (END) mGotInventoryListener  --------------------------------------------------------------------
     }; // mGotInventoryListener


     //-----------------------------------------------------------------
     // Callback for when a purchase is finished
     //-----------------------------------------------------------------
     IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
     {
      // --------------------------------------------------------------------
      //  (START) mPurchaseFinishedListener --------------------------------------------------------------------
      public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
      {
          // The native side always receives a non-null id, even when the purchase object is
          // missing.
          String itemID = "??";
          // get the itemID from the Purchase object itself
          if( purchase != null ) 
          {
              itemID = purchase.getSku();
          } // if()
        
          Log.d(MYCLASS_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

          // if we were disposed of in the meantime, quit.
          if (mHelper == null) 
          {
              // The marker is appended with no separator, giving "<result>Helper_Disposed".
              MLJavaToNative.natIAPOnPurchaseFinished(itemID, false, result.toString() + "Helper_Disposed");
              return;
          } // if ()

          // On failure nothing is consumed. The native side gets the failed id and the result
          // text.
          if (result.isFailure()) 
          {
              String errText = "Error purchasing: " + result;    
              complain(errText);
              MLJavaToNative.natIAPOnPurchaseFinished(itemID, false, result.toString());
              return;
          } // if ()

          if (!verifyDeveloperPayload(purchase)) 
          {
              String errText = "Error purchasing. Authenticity verification failed.";
              complain(errText);
              return;
          } // if ()

          Log.d(MYCLASS_TAG, "Purchase successful.");

          // every purchase is consumable, so consume it.
          Log.d(MYCLASS_TAG, "Purchase is cosumable. Starting consumption...");
          // The same consume listener as the inventory path, so items are provisioned the same way
          // whichever path finds them.
          mHelper.consumeAsync(purchase, mConsumeFinishedListener);

          // Success is reported as soon as consumption starts. The item's effects are applied only
          // later, when onConsumeFinished calls natIAPConsumePurchase.
          MLJavaToNative.natIAPOnPurchaseFinished(itemID, true, "");
      } // onIabPurchaseFinished()
      //  (END) mPurchaseFinishedListener --------------------------------------------------------------------
     }; // mPurchaseFinishedListener


     // Called when consumption is complete
     IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
     {
      // --------------------------------------------------------------------
      //  (START) mConsumeFinishedListener --------------------------------------------------------------------
      public void onConsumeFinished(Purchase purchase, IabResult result) 
      {
          Log.d(MYCLASS_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

          // if we were disposed of in the meantime, quit.
          if (mHelper == null) return;

          if (result.isSuccess()) 
          {
              // successfully consumed, so the native side applies the effects of the item
              Log.d(MYCLASS_TAG, "Consumption successful. Provisioning.");
              
              // The native side receives the purchase's string form and applies the item.
              MLJavaToNative.natIAPConsumePurchase(purchase.toString());           
          }
          else 
          {
              complain("Error while consuming: " + result);
          } // if()

          Log.d(MYCLASS_TAG, "End consumption flow.");    
      } // onConsumeFinished()
      //  (END) mConsumeFinishedListener --------------------------------------------------------------------
     } ; // mConsumeFinishedListener


     //=====================================================================
     public MLJavaInAppPurchase()
     {

     } // MLJavaInAppPurchase()

     //=====================================================================
     public boolean jipOnMainActivityCreate()
     {
         Log.d(MYCLASS_TAG, "jipOnMainActivityCreate()...");

         // the app's public key, stored in base64
         String gsBase64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
         
         // Create the helper, passing it our context and the public key to verify signatures with
         Log.d(MYCLASS_TAG, "Creating IAB helper.");
         // m_context must already be set by jipSetContext. Setting mHelper here is what lets the
         // null checks in the listeners pass.
         mHelper = new IabHelper(m_context, gsBase64EncodedPublicKey);

         // enable debug logging (for a production application, you should set this to false).
         mHelper.enableDebugLogging(true);

         // Start setup. This is asynchronous and the specified listener will be called once setup completes.
         Log.d(MYCLASS_TAG, "Starting setup.");
         // Setup is asynchronous, so this method returns before billing is usable. The first
         // inventory query is started from the setup listener.
         mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
         {
          // --------------------------------------------------------------------
          //  (START) OnIabSetupFinishedListener --------------------------------------------------------------------     
          public void onIabSetupFinished(IabResult result) 
          {
              Log.d(MYCLASS_TAG, "Setup finished.");

              // On setup failure the native side receives no inventory callback at all.
              if (!result.isSuccess()) 
              {
                  // Oh noes, there was a problem.
                  complain("Problem setting up in-app billing: " + result);
                  return;
              } // if ()

              // Have we been disposed of in the meantime? If so, quit.
              if (mHelper == null) return;

              Log.d(MYCLASS_TAG, "jipOnMainActivityCreate(): Setup successful. Querying inventory.");
              mHelper.queryInventoryAsync(mGotInventoryListener);
          } // onIabSetupFinished()
          //  (END) OnIabSetupFinishedListener --------------------------------------------------------------------          
         }); // mHelper.startSetup>()

         return true;
     } // jipOnMainActivityCreate()

    
     //=====================================================================
     // Verifies the developer payload of a purchase.
     // The payload is only logged; every purchase is accepted.
     boolean verifyDeveloperPayload(Purchase p) 
     {
         // The payload is only logged. Every purchase is accepted whatever it holds.
         String payload = p.getDeveloperPayload();
         Log.d(MYCLASS_TAG, "verifyDeveloperPayload():<" + payload + ">");

         return true;
     } // verifyDeveloperPayload()


     //=====================================================================
     // Starts the purchase flow for the given item
     //=====================================================================
     public void jipStartPurchase(String purchaseItemName) 
     {
         // Needs m_activity from jipSetActivity and an existing mHelper. The outcome returns
         // through jipOnActivityResult with RC_REQUEST, then mPurchaseFinishedListener.
         Log.d(MYCLASS_TAG, "jipStartPurchase() : purchaseItemName = <" + purchaseItemName + ">purchaseItemName");

         Log.d(MYCLASS_TAG, "Launching purchase flow for <" + purchaseItemName + ">");

         // No developer payload is used
         String payload = "";

         // Notify native side before the purchase 
         MLJavaToNative.natIAPOnPurchaseStarted(purchaseItemName);
       
         // Launch the purchase flow
         mHelper.launchPurchaseFlow(m_activity, purchaseItemName, RC_REQUEST, mPurchaseFinishedListener, payload);
     } // jipStartPurchase()

     
     //=====================================================================
     public boolean jipOnActivityResult(int requestCode, int resultCode, Intent data)
     {
         Log.d(MYCLASS_TAG, "jipOnActivityResult(" + requestCode + "," + resultCode + "," + data);

         // False means the helper is absent or did not claim this request, so the caller must
         // handle the result itself.
         boolean res = false;

         // Pass on the activity result to the helper for handling
         if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data))
         {
             Log.d(MYCLASS_TAG, "jipOnActivityResult(): onActivityResult handled by IABUtil.");
             res = true;
         } // if()

         // else: so gave 'data' to android ActivityResult (not our app related)
         return res;
     } // jipOnActivityResult()

} // MLJavaInAppPurchase{}
