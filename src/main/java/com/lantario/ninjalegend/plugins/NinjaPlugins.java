/*
 * Hosts the Unity player and gives the game plugin methods for in-app billing, Facebook login
 * results, crash reporting, checks for listed installed packages, a GCM registration id, a timed
 * local reminder and a root check. The static fields inst and iabManager hold the shared state:
 * onCreate sets inst, connectToBilling creates the billing manager, and onDestroy or dispose
 * releases it and clears both. Activity results go first to the billing manager and then to the
 * Facebook session. connectToBilling must run before retrieveProducDetails, consume or purchase,
 * or those calls hit a null manager, and the exception is caught and printed.
 */
package com.lantario.ninjalegend.plugins;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lantario.ninjalegend.notification.NinjaReceiver;
import com.facebook.Session;
import com.facebook.unity.FB;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class NinjaPlugins extends UnityPlayerActivity {
	/**
	 * Set in onCreate and cleared by onDestroy or dispose, so GetInstance returns null before
	 * creation and after either release.
	 */
	public static NinjaPlugins inst = null;
	/**
	 * Static, so it outlives any one activity object; each connectToBilling call replaces it with
	 * a new manager.
	 */
	public static IabManager iabManager = null;
	/**
	 * Text of the most recently scheduled reminder, written by createNotification.
	 */
	public static String messageNotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inst = this;
	}

	public static NinjaPlugins GetInstance() {
		return inst;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Results reach IabManager only while billing is connected; the Facebook session is
		// offered every result either way.
		if(iabManager != null){
			iabManager.handleActivityResult(requestCode, resultCode, data);
		}

		// Any exception from the Facebook call is dropped without logging, so a Facebook failure
		// never interrupts result handling.
		try{
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		catch (Exception e)
		{}
	}

	@Override
	public void onDestroy(){
		// The base class is torn down first; billing is released after it.
		super.onDestroy();
		try{
			if(iabManager != null){
				iabManager.dispose();
			}
			// Both references are reset even when no manager existed, so a later GetInstance
			// returns null.
			iabManager = null;
			inst = null;	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/*
	 * IAB Function 
	 */
	public void connectToBilling(String productIDs, String base64EncodedPublicKey){
		try{
			// A fresh manager is built on every call.
			iabManager = new IabManager(this);
			ArrayList<String> listSKU = new ArrayList<String>();
			// Splitting on commas keeps surrounding spaces and drops trailing empty parts: "gold,
			// gems," gives "gold" and " gems". A null argument throws, and the catch below prints
			// it.
			String[] splited = productIDs.split(",");
			for (String sku : splited) {
				listSKU.add(sku);
			}
			iabManager.connect(listSKU, base64EncodedPublicKey);
		}catch(Exception e){ e.printStackTrace(); }
	}

	public void retrieveProducDetails(){
		try{
			// Throws a caught NullPointerException if connectToBilling has not yet run.
			iabManager.retrieveProducDetails();
		}catch(Exception e){ e.printStackTrace(); }
	}

	public void consume(String SKU) {
		try{
			iabManager.consume(SKU);
		}catch(Exception e){ e.printStackTrace(); }
	}

	public void purchase(String itemId, String developerPayload){
		try{
			iabManager.purchase(itemId, developerPayload);
		}catch(Exception e){ e.printStackTrace(); }
	}

	/**
	 * Same release as onDestroy but without ending the activity; afterwards billing calls fail
	 * until connectToBilling runs again.
	 */
	public void dispose(){
		try{
			if(iabManager != null){
				iabManager.dispose();
			}
			iabManager = null;
			inst = null;	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/*
	 * Facebook Function
	 */
	@Override
	public void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		try{
			// Hands each new intent to the Facebook Unity bridge so it can read login data
			// delivered through it.
			FB.SetIntent(intent);
		}catch(Exception e){ 
			e.printStackTrace();
		}
	}

	public void sendLogException(String user_id, String url){
		// Installs a process-wide default handler; each call replaces the one set by an earlier
		// call.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getBaseContext(), user_id, url));
	}

	/*
	 * Check if any blacklisted cheat/hack app is installed
	 */
	public boolean checkBlackApps(){
		// Logged at error level on every call.
		Log.e("NinjaLegend", "Check Apps In Blacklist");
		try{
			String [] packageApps = { "pl.aqua.gameguardian", "org.game.master", "org.sbtools.gamehack", "jervr6y.guar.dian", 
					"jev5rry.guar.dian", "jerry.gu3ar.dian", "jerry.guar.dian", "wbjs4125.aqua.qq", "com.DaxHax.DaxAttack_AE", 
					"jerry.g2uar.dian", "com.qfsbnxxzff.gameguardian", "rony.rony1004.rony1901", "com.asqwevvghzxz.gameguardian", 
					"mak.ddung.version2", "qor47.zet.zzip", "net.gameguardian.plus", "net.da.nga", "com.psychophysiologist.gameguardian", 
					"com.schizophrenia.gameguardian", "com.cooperation.gameguardian", "com.conquest.gameguardian", "net.emple.help", 
					"net.enterzz.gg", "net.startrexintodarkness.gg", "com.aqua.gameguardian", "kieeeddvv1.kieeeddvvg2.sadasdasd",
					"kakao.angbery.psy", "kakao.angbery.gamga", "dragoner.june.jj", "kamo.angbery.gamga", "shx.undetectable.hahaha", "com.android.framework.skt", 
					"michin.nom.nun", "jukbbang.mazle.rago", "com.android.framework.play", "com.android.framework.mms", "com.android.framework.start", "com.android.framework.lte", 
					"byungsin.ssekki.kkk", "kakao.cafe.coffee", "com.playgoogle.gamevill", "com.playgoogle.police", "com.playgoogle.yahoo", "com.playgoogle.com", "com.playgoogle.battle", 
					"com.playgoogle.redmedusa", "com.playgoogle.framwork", "tae.phg.dreamingv1", "net.d2dynoaqua.gamevill", "net.d2dynoaqua.police", 
					"net.d2dynoaqua.com", "net.d2dynoaqua.battle", "net.d2dynoaqua.redmedusa", "net.d2dynoaqua.framwork", "net.d2dynoaqua.naver", 
					"net.d2dynoaqua.bank", "net.d2dynoaqua.ws3sxz", "net.q3dynoaqua.q5aqxz", "net.q3dynoaqua.q5pxz", "net.q3dynoaqua.q5ffxz", 
					"net.d2dynoaqua.qc5cxz", "net.q3dynoaqua.redmedusa", "net.q3dynoaqua.framwork", "Goung.You.Yunf", "GOnG.YOu.yung", "net.d2dynoaqua.eey", 
					"net.d2dynoaqua.ccxz", "net.d2dynoaqua.ffyz", "net.d2dynoaqua.ppyz", "net.d2dynoaqua.qqxz", "net.d2dynoaqua.ssxz", "net.d2dynoaqua.ddyz", 
					"net.d2dynoaqua.ee", "net.d2dynoaqua.cc", "net.d2dynoaqua.ff", "net.d2dynoaqua.pp", "net.d2dynoaqua.ss", "net.d2dynoaqua.qq", "net.d2dynoaqua.dd", 
					"net.com.bank", "net.korea.bb", "net.korea.aa", "net.net.net", "net.daum.qq", "net.daum.aa", "com.net.bank", "mor.ning.bank", "daxatk.rost.bbaa", "kakao.naver.yahoo",
					"mbc.sbs.kbs", "mor.ning.cafe", "morning.coffee.cafe", "dong.tan.dae", "OhRedKisa.aqua.gg", "org.hax.atk", "net.d2dynoaqua.gg", "akdf.kd4.kda", "shinhan.bank.cris", 
					"org.dax.attack", "cn.mc1.sq", "lyout.one.aa", "lyout.fire.kk", "dodo.spo.kkkk", "ggma.skdml.djflsdo", "lg.min.cris", "na2g1e.aqua.qq", "n2a0ge.aqua.qq", "na1g9e.aqua.qq", 
					"doll.coll.aoll", "cris2.jeong2.samsung2", "maozhu3.aqua.gg", "sinnanahiihi.code.all", "qkd.rhkd.wnl", "mcksie.aqua.gg", "m.b.c5", "maozhu7.aque.gg", "yjy.aqua.gg", 
					"love88.love.qq", "hp20121118.aqua.qq", "ab20121208.aqua.qq", "hp20121206.aqua.qq", "xy20121127.aqua.qq", "sa30121125.aqua.qq", "love.for.you", "qorehf01.dnrpa730.Wkd19", "nagne5.aqua.qq", 
					"nagne4.aqua.qq", "nagne3.aqua.qq", "n1a7ge.aqua.qq", "na12gne.aqua.qq", "n11agne.aqua.qq", "nagne10.aqua.qq", "nagn9e.aqua.qq", "nag8ne.aqua.qq", "na7gne.aqua.qq", "n6agne.aqua.qq",
					"gor47.zet.zizp", "nagne.aqua.qq", "wmr05237w.ffree2.gg", "cc.cz.madkite.freedom", "cc.madkite.freedom", "tiger20121110.aqua.gg", "rmeodu.skdml.djflsdo", "cris.jeong.samsung", "bc20121129.aqua.qq",
					"sub.love.in", "nagn14e.aqua.qq", "eun.jung.jjang", "love.cris.jeong", "present.for.u", "kirino.oreimo.guardian", "lf.cafe.forum", "sksms.wkdus.dlsdlek", "tree.cross.lott", "mr.sai.stuff",
					"mr.big.stuff", "wmr05237.free2.gg", "wmr05237.free.gg", "devv.codee.alll", "ss20121122.aqua.qq", "feel.aqua.gg", "sjfmfgi.code.all", "sinnayooyo.code.all", "arc12.sjw.arc", "duly.make.cheat",
					"qkd2.rhkd2.wnl2", "tqtweqr.aqua.gg", "maozhu4.aqub.gg", "sinnandagolyo.code.all", "stroydc.code.all", "lIlI11lllIIllIII.code.all", "mbc.g.j", "asc2rf12ss.code.all", "DPCross.code.all", "stzortws03ab.aqua.gg",
					"sgk.aqua.gg", "sinna.code.all", "test.aqua.gg", "stzortws01.aqua.gg", "stzortws02a.aqua.gg", "ckdssa.code.all", "park.geon.ju", "dev.code.all", "alen.aqua.gg", "kkarz12.aqua.gg",
					"jhuytgg1233.aqua.gg", "star1764.aqua.gg", "rhr.aqua.gg", "gamebil.fuck.you", "you.so.good", "hi.you.sexy",
					"vs20121111.aqua.gg", "ss20121112.aqua.gg", "xy20121113.aqua.gg", "com.google.android.gg", "cat03apk.aqua.gg", "cat04moapk.aqua.gg",
					"cat051apmok.aqua.gg", "mommom.pusan.korea", "jhuytgg1233.aqua.gg", "Brownie0.aqua.gg", "bro.wnie.all",
					"brom.wniem.all", "sddwer12338.aqua.gg", "bc20121105.aqua.gg", "cbb20121105.aqua.gg", "xyz20121106.aqua.gg", "ace20121107.aqua.gg", "bp1108.fuq.gg", "com.duly.game_cih",
					"cn.mc.aaa", "koalra.aqua.gg", "kimjjhh.ss.dd", "zab211.aqua.gg", "wjrhfl.aqua.gg", "tw3k1as.aqua.gg", "zaa111.aqua.gg", "abc20121103.aqua.gg", "c20121103.aqua.gg",
					"jhkkgk1233.aqua.gg", "gamewhot.aqua.gg", "soulk.ss.dd", "a20121102.aqua.gg", "gamevil.aqua.gg", "soul.ss.dd", "distro.aqua.gg", "cn.maocai.gameki11er", "An.dro.meda",
					"A1.aqua.gg", "S020121031.aqua.gg", "S0.aqua.gg", "aa.ss.dd", "so.aqua.gg", "mon.blue.warcat320", "co.kr.fuckingdetect", "org.aqua.gg",
					"com.bluestacks.home", "cn.mc.sq", "com.android.ggjb", "com.android.xxx",
					"mon.blue.warcat340", "mon.blue.warcat521", "mon.blue.warcat520", "mon.blue.warcat510", "mon.blue.warcat500", "mon.blue.warcat400", "mon.blue.warcat332",
					"mon.blue.warcat331", "mon.blue.warcat310", "mon.blue.warcat203", "com.google.android.xyz", "com.google.android.kkk",
					"idv.aqua.bulldog", "com.cih.game_cih", "com.cih.gamecih", "cn.maocai.gamekiller", "cn.luomao.gamekiller", "com.cih.gamecih2"
			};

			// Stops at the first listed package found and returns true; the order of the array
			// only affects how soon a match is found.
			for(int i = 0; i < packageApps.length; i++){
				try{
					// Only whether the lookup succeeds matters; the returned info is discarded.
					getPackageManager().getPackageInfo(packageApps[i], PackageManager.GET_ACTIVITIES);
					return true;
				}
				catch(PackageManager.NameNotFoundException e){}
			}

		} catch(Exception e) { e.printStackTrace(); }

		// Reached when no listed package is installed, or when another exception ended the loop
		// early.
		return false;
	}

	/*
	 * GCM ID
	 */
	public String getGCMId(){
		return GCMRegistrar.getRegistrationId(this);
	}
	
	public void createNotification(String messageRemind, int times){
		// Explicit intent, so the alarm is delivered only to NinjaReceiver, which gets the text
		// under the "message" extra.
		Intent myIntent = new Intent(this, NinjaReceiver.class);
		messageNotification = messageRemind;
		myIntent.putExtra("message", messageRemind);
		// Request code 0 and an identical intent give the same PendingIntent each time. A new call
		// therefore replaces the pending alarm and its text, and only one reminder is ever scheduled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// times is in seconds: 3600 fires the reminder one hour from now by wall clock, waking the
		// device. The product is an int, so times must stay at or below 2147483 to fit.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (times * 1000), pendingIntent);
	}
	
	public boolean checkRooted(){
		// A new Root object is built for each check.
		return new Root().isDeviceRooted();
	}
}
