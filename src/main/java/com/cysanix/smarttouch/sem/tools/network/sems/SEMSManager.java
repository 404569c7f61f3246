/*
 * Wraps a set of remote server calls, each of which builds a URL from a request class, fetches a
 * JSON reply through Network, parses it with Gson and checks it before returning it. Every call
 * shares one path: generateNopAgent2 builds the client agent from the device, the request class
 * turns the call's keys plus that agent into a URL, and verifyResponse2 then checks the parsed
 * reply for an error block, a header and a result code of "000". Each call also requires a
 * non-null body. State is held in a lazily created singleton: a static Context set by every
 * getInstance call and used to read the device's mdn, and a stagingYn flag that some of the URL
 * builders receive. getInstance must run with a usable Context before any server call, because the
 * agent reads the mdn from that stored Context.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.google.gson.Gson;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.CGErrorData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.HeaderOfSems;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device.IAvailable;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device.ISKTUser;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.profile.IUsimInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IApplets;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IBlocking;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IDelete;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IEnable;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IInstall;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IInstallable;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ILock;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ILockTrans;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IPerso;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ISetConfigDF;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ISetPPSE;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IStatus;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IUnlock;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IVersion;
import com.cysanix.smarttouch.sem.tools.network.Network;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Telephone;

/**
 * Singleton entry point for the server calls; every public call method throws on any failed check
 * rather than returning null.
 */
public class SEMSManager {

    /**
     * Created on the first getInstance call and reused for every later one.
     */
    private static SEMSManager instance = null;
    /**
     * Static rather than per instance, and replaced on each getInstance call, so generateNopAgent2
     * always reads the mdn through the Context passed most recently.
     */
    private static Context appContext = null;
    /**
     * Defaults to "N" and is passed as the first argument to the URL builders of getAppletVersion,
     * getInstallableYn and every call that installs, deletes, sets, locks, unlocks, enables or
     * blocks. The other lookups do not receive it.
     */
    private String stagingYn = "N";

    private SEMSManager(){
        LOG.info(">> NetworkManager()");
    }

    /**
     * appContext is assigned before the null check, so a second call with a different Context
     * swaps the stored Context even though it returns the same instance.
     */
    public static SEMSManager getInstance(Context context) {
        LOG.info(">> getInstance()");
        appContext = context;
        if (instance == null) {
            instance = new SEMSManager();
        }
        return instance;
    }

    /**
     * Stores the value as given with no check, so null or any other string is handed unchanged to
     * the URL builders that take stagingYn.
     */
    public void setStagingYn(String yn){
        LOG.info(">> setStagingYn()");
        LOG.info("++ yn : [%s]", yn);
        this.stagingYn = yn;
    }
    public String getStagingYn(){
        LOG.info(">> getStagingYn()");
        LOG.info("-- returned : [%s]", this.stagingYn);
        return this.stagingYn;
    }
    
    /****************************************************************************************
     * SEMS server functionalities
     ****************************************************************************************/
    //프로파일 정보 검색
    public IUsimInfo.Response getUsimInfo(String appKey
            , String nopId
            , String pkgName
            , String compId
            , String cpf_id) throws Exception{
        // Profile lookup keyed by cpf_id. It uses the two-argument Network.getServerMessage
        // overload, which takes no request body and no method name. Like every call here, it
        // returns only a response that passed verifyResponse2 and has a non-null body.
        LOG.info(">> getUsimInfo()");
        LOG.info("++ cpf_id : [%s]", cpf_id);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        // A new Gson is built on each call; nothing is cached between calls.
        Gson gson = new Gson();
        IUsimInfo.Request request = new IUsimInfo.Request();
        IUsimInfo.Response response = null;
        // The agent is built before the URL, so a missing or unreadable device mdn shows up here
        // and not at the request step.
        String url = request.generateUrl(cpf_id, generateNopAgent2(nopId, pkgName, compId));
        String jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        // A parse exception is only logged and response stays null. verifyResponse2 then throws
        // "response is empty", so a malformed reply surfaces as that STOpProcException and not as
        // the Gson exception.
        try{
            response = gson.fromJson(jsonOfResponse, IUsimInfo.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        // Verification has to come before the body check: on a null response, calling
        // response.getBody() here would throw a NullPointerException instead of the intended
        // STOpProcException.
        verifyResponse2(response);
        // A reply whose header says "000" can still fail here. A success without a body is treated
        // as an error, with no result code attached.
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }
        
        return response;
    }
    

    //어플릿 리스트 검색
    public IApplets.Response getAppletListByAll(String appKey
                                            , String nopId
                                            , String iccid
                                            , String pkgName
                                            , String compId) throws Exception{
        // Lists applets for an iccid. It differs from requestTransportationList only in calling
        // the two-argument generateUrl, without the "TRANS" argument.
        LOG.info(">> getAppletListByAll()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        Gson gson = new Gson();
        IApplets.Request request = new IApplets.Request();
        IApplets.Response response = null;
        // The URL carries only iccid and the agent; stagingYn is not passed for this lookup.
        String url = request.generateUrl(iccid, generateNopAgent2(nopId, pkgName, compId));
        String jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, IApplets.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }
        
        return response;
    }

    //교통 어플릿 리스트 검색
    public IApplets.Response requestTransportationList(String appKey
                                            , String nopId
                                            , String iccid
                                            , String pkgName
                                            , String compId) throws Exception{
        // Transport-applet list. It parses into the same IApplets.Response type as
        // getAppletListByAll, so callers tell the two results apart only by which method they
        // called.
        LOG.info(">> requestTransportationList()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        Gson gson = new Gson();
        IApplets.Request request = new IApplets.Request();
        IApplets.Response response = null;
        // The extra "TRANS" argument selects the three-argument generateUrl overload; this is the
        // only difference in the request from getAppletListByAll.
        String url = request.generateUrl(iccid, generateNopAgent2(nopId, pkgName, compId), "TRANS");
        String jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, IApplets.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }
        return response;
    }    
    
    //어플릿 정보 검색
    public IAppletInfo.Response getAppletInfo(String appKey
                                            , String nopId
                                            , String pkgName
                                            , String compId
                                            , String aid) throws Exception{
        // Applet details are keyed by aid alone, with no iccid. nopId is logged here, which the
        // other lookups leave out.
        LOG.info(">> getAppletInfo()");
        LOG.info("++ nopId : [%s]", nopId);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        LOG.info("++ aid : [%s]", aid);
        Gson gson = new Gson();
        IAppletInfo.Request request = new IAppletInfo.Request();
        IAppletInfo.Response response = null;
        // Only aid and the agent go into the URL, so the result does not depend on which card is
        // in the device apart from the agent's clientId.
        String url = request.generateUrl(aid, generateNopAgent2(nopId, pkgName, compId));
        String jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, IAppletInfo.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }
        
        return response;
    }
    
    //어플릿 상태
    public IStatus.Response getAppletLifeCycle(String appKey
                                            , String nopId
                                            , String iccid
                                            , String pkgName
                                            , String compId
                                            , String aid) throws Exception{
        // Life-cycle status needs both iccid and aid. It is a read through the two-argument
        // Network call and does not receive stagingYn.
        LOG.info(">> getAppletLifeCycle()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        Gson gson = new Gson();
        IStatus.Request request = new IStatus.Request();
        IStatus.Response response = null;
        // Argument order for this builder is iccid, aid, agent, while the builders that take
        // stagingYn place it before iccid.
        String url = request.generateUrl(iccid, aid, generateNopAgent2(nopId, pkgName, compId));
        String jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, IStatus.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }
        return response;
    }

    //어플릿 버전정보 검색
    public IVersion.Response getAppletVersion(String appKey
                                            , String nopId
                                            , String iccid
                                            , String pkgName
                                            , String compId
                                            , String aid) throws Exception{
        // Version lookup is the first read in this class whose URL builder receives stagingYn, so
        // calling setStagingYn changes the URL it requests.
        LOG.info(">> getAppletVersion()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        Gson gson = new Gson();
        IVersion.Request request = new IVersion.Request();
        IVersion.Response response = null;
        // For example, with the default flag the call becomes generateUrl("N", iccid, aid, agent).
        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent2(nopId, pkgName, compId));
        String jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, IVersion.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }
        return response;
    }
    
    //어플릿 설치가능여부 검색
    public IInstallable.Response getInstallableYn(String appKey
                                            , String nopId
                                            , String iccid
                                            , String pkgName
                                            , String compId
                                            , String aid) throws Exception{
        // Installability check keyed by iccid and aid. Its flow and argument layout match
        // getAppletVersion, and only the request and response classes differ.
        LOG.info(">> getInstallableYn()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        Gson gson = new Gson();
        IInstallable.Request request = new IInstallable.Request();
        IInstallable.Response response = null;
        String url = request.generateUrl(stagingYn, iccid, aid, generateNopAgent2(nopId, pkgName, compId));
        String jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, IInstallable.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }
        return response;
    }
    
    //어플릿 설치
    public IInstall.Response install(String appKey
                                            , String nopId
                                            , String iccid
                                            , String pkgName
                                            , String compId
                                            , String aid
                                            , String mdn) throws Exception{
        // Install sends a POST with no request body, using the four-argument Network overload. mdn
        // is written to the log, but the URL is built only from stagingYn, iccid, aid and the
        // agent.
        LOG.info(">> install()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        LOG.info("++ mdn : [%s]", mdn);
        Gson gson = new Gson();
        IInstall.Request request = new IInstall.Request();
        IInstall.Response response = null;
        // The URL is built inline inside the call. A null third argument means no JSON body is
        // sent.
        String jsonOfResponse = Network.getServerMessage(request.generateUrl(stagingYn, iccid, aid, generateNopAgent2(nopId, pkgName, compId))
                                            , appKey
                                            , null
                                            , "POST");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, IInstall.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }        
        return response;
    }  

    //어플릿 삭제
    public IDelete.Response delete(String appKey
                                            , String nopId
                                            , String iccid
                                            , String pkgName
                                            , String compId
                                            , String aid
                                            , String mdn) throws Exception{
        // Delete uses the same URL inputs as install, with the method set to "DELETE" and no body.
        LOG.info(">> delete()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        LOG.info("++ mdn : [%s]", mdn);
        Gson gson = new Gson();
        IDelete.Request request = new IDelete.Request();
        IDelete.Response response = null;
        // The verb string is passed as is, so the Network layer decides how "DELETE" is sent.
        String jsonOfResponse = Network.getServerMessage(request.generateUrl(stagingYn, iccid, aid, generateNopAgent2(nopId, pkgName, compId))
                , appKey
                , null
                , "DELETE");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, IDelete.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }        
        return response;
    }  
    
    //대표어플릿 Set
    public ISetPPSE.Response setPpse(String appKey
                                            , String nopId
                                            , String iccid
                                            , String pkgName
                                            , String compId
                                            , String aid) throws Exception{
        // Sets the representative applet with a PUT and no body. The URL inputs are stagingYn,
        // iccid, aid and the agent.
        LOG.info(">> setPpse()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        Gson gson = new Gson();
        ISetPPSE.Request request = new ISetPPSE.Request();
        ISetPPSE.Response response = null;
        String jsonOfResponse = Network.getServerMessage(request.generateUrl(stagingYn, iccid, aid, generateNopAgent2(nopId, pkgName, compId))
                                            , appKey
                                            , null
                                            , "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, ISetPPSE.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }        
        return response;
    }  

    //대표어플릿 Set Config
    public ISetConfigDF.Response setConfigDF(String appKey
                                            , String nopId
                                            , String iccid
                                            , String pkgName
                                            , String compId
                                            , String aid) throws Exception{
        // setConfigDF builds its URL from the same inputs with the same verb as setPpse. Only the
        // ISetConfigDF request class differs, so the path that class produces is what separates
        // the two operations. The log tag spells the name as setConfigDf.
        LOG.info(">> setConfigDf()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        Gson gson = new Gson();
        ISetConfigDF.Request request = new ISetConfigDF.Request();
        ISetConfigDF.Response response = null;
        String jsonOfResponse = Network.getServerMessage(request.generateUrl(stagingYn, iccid, aid, generateNopAgent2(nopId, pkgName, compId))
                                            , appKey
                                            , null
                                            , "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, ISetConfigDF.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }        
        return response;
    }  
    
    //프로파일 2차 성공 
    public IPerso.Response postSecondPersoResult(String appKey
            , String nopId
            , String iccid
            , String pkgName
            , String compId
            , String aid) throws Exception{
        // Posts the second profile step's result for an iccid and aid. Nothing besides the URL is
        // sent, because the body argument is null.
        LOG.info(">> postSecondPersoResult()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        Gson gson = new Gson();
        IPerso.Request request = new IPerso.Request();
        IPerso.Response response = null;
        // The POST carries no payload, so every value the server receives has to be encoded by
        // IPerso.Request.generateUrl.
        String jsonOfResponse = Network.getServerMessage(request.generateUrl(stagingYn, iccid, aid, generateNopAgent2(nopId, pkgName, compId))
                                                , appKey
                                                , null
                                                , "POST");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, IPerso.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }

        return response;
    }    
    
    //Lock 
    public ILock.Response lock(String appKey
                                            , String nopId
                                            , String iccid
                                            , String pkgName
                                            , String compId
                                            , String aid
                                            , String mdn) throws Exception{
        // Lock is a bodiless PUT built from stagingYn, iccid, aid and the agent. Its mdn parameter
        // is not logged and is not passed to the request.
        LOG.info(">> lock()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        Gson gson = new Gson();
        ILock.Request request = new ILock.Request();
        ILock.Response response = null;
        // Uses the same four-argument Network overload as the other state changes. Failures
        // surface only through verifyResponse2 and the body check below.
        String jsonOfResponse = Network.getServerMessage(request.generateUrl(stagingYn, iccid, aid, generateNopAgent2(nopId, pkgName, compId))
                                            , appKey
                                            , null
                                            , "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, ILock.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }        
        return response;
    }    
    
    //Unlock 
    public IUnlock.Response unlock(String appKey
                                            , String nopId
                                            , String iccid
                                            , String pkgName
                                            , String compId
                                            , String aid
                                            , String mdn) throws Exception{
        // Unlock mirrors lock, with the same inputs and PUT verb; the IUnlock request class picks
        // the path.
        LOG.info(">> unlock()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        Gson gson = new Gson();
        IUnlock.Request request = new IUnlock.Request();
        IUnlock.Response response = null;
        String jsonOfResponse = Network.getServerMessage(request.generateUrl(stagingYn, iccid, aid, generateNopAgent2(nopId, pkgName, compId))
                                            , appKey
                                            , null
                                            , "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, IUnlock.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }        
        return response;
    }

    //Enable (블락해제)
    public IEnable.Response enable(String appKey
                                            , String nopId
                                            , String iccid
                                            , String pkgName
                                            , String compId
                                            , String mdn
                                            , String aid) throws Exception{
        // The parameter order here is compId, mdn, aid, unlike lock and unlock, which take aid
        // before mdn. Callers passing arguments by position must follow this order or aid and mdn
        // are swapped.
        LOG.info(">> enable()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        LOG.info("++ mdn : [%s]", mdn);
        LOG.info("++ aid : [%s]", aid);
        Gson gson = new Gson();
        IEnable.Request request = new IEnable.Request();
        IEnable.Response response = null;
        // The aid is placed in the request body's lock_instance_aid field before serialization, so
        // it travels both in the URL and in the JSON body.
        request.body.lock_instance_aid = aid;
        // Only request.body is serialized, not the whole request object. The sent JSON is
        // therefore just the body's fields, such as lock_instance_aid.
        String jsonOfRequest = gson.toJson(request.body);
        String jsonOfResponse = Network.getServerMessage(request.generateUrl(stagingYn, iccid, aid, generateNopAgent2(nopId, pkgName, compId))
                                            , appKey
                                            , jsonOfRequest
                                            , "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, IEnable.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }        
        return response;
    }
    
    //Blocking(블락 잠금)
    public IBlocking.Response blocking(String appKey
                                            , String nopId
                                            , String iccid
                                            , String pkgName
                                            , String compId
                                            , String mdn
                                            , String aid) throws Exception{
        // Blocking is built like enable: the same parameter order with mdn before aid, the aid
        // copied into lock_instance_aid, and a PUT with a JSON body.
        LOG.info(">> blocking()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        LOG.info("++ mdn : [%s]", mdn);
        LOG.info("++ aid : [%s]", aid);
        Gson gson = new Gson();
        IBlocking.Request request = new IBlocking.Request();
        IBlocking.Response response = null;
        // If aid is null, Gson leaves the field out of the JSON by default, and the URL builder
        // also receives null.
        request.body.lock_instance_aid = aid;
        String jsonOfRequest = gson.toJson(request.body);
        String jsonOfResponse = Network.getServerMessage(request.generateUrl(stagingYn, iccid, aid, generateNopAgent2(nopId, pkgName, compId))
                                            , appKey
                                            , jsonOfRequest
                                            , "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, IBlocking.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }        
        return response;
    }
    //교통 어플릿 잠금
    public ILockTrans.Response lockTrans(String appKey
                                        , String nopId
                                        , String iccid
                                        , String pkgName
                                        , String compId
                                        , String aid
                                        , String mdn) throws Exception{
        // Transport-applet lock takes aid before mdn, like lock. It sends a bodiless PUT through
        // the ILockTrans request class.
        LOG.info(">> lockTrans()");
        LOG.info("++ iccid : [%s]", iccid);
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        Gson gson = new Gson();
        ILockTrans.Request request = new ILockTrans.Request();
        ILockTrans.Response response = null;
        String jsonOfResponse = Network.getServerMessage(request.generateUrl(stagingYn, iccid, aid, generateNopAgent2(nopId, pkgName, compId))
                                            , appKey
                                            , null
                                            , "PUT");
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, ILockTrans.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }        
        return response;
    }
    
    //기기가용여부 체크
    public IAvailable.Response authNfcYn(String appKey
                                            , String nopId
                                            , String pkgName
                                            , String compId
                                            , String mdn) throws Exception{
        // The device-availability check is keyed by the mdn argument. The agent's clientId is read
        // separately from the device through appContext, so the two values can differ if the
        // caller passes another number.
        LOG.info(">> authNfcYn()");
        LOG.info("++ mdn : [%s]", mdn);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        Gson gson = new Gson();
        IAvailable.Request request = new IAvailable.Request();
        IAvailable.Response response = null;
        // No stagingYn here; the URL is built from the given mdn and the agent only.
        String url = request.generateUrl(mdn, generateNopAgent2(nopId, pkgName, compId));
        String jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, IAvailable.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }
        
        return response;
    }
    
    //SKT 가입자유무
    public ISKTUser.Response getSktUserYn(String appKey
                                            , String nopId
                                            , String pkgName
                                            , String compId
                                            , String mdn
                                            , String jumin) throws Exception{
        // Subscriber check keyed by mdn and jumin. jumin goes into the URL but, unlike the other
        // inputs, is not written to the log.
        LOG.info(">> getSktUserYn()");
        LOG.info("++ mdn : [%s]", mdn);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        Gson gson = new Gson();
        ISKTUser.Request request = new ISKTUser.Request();
        ISKTUser.Response response = null;
        // Argument order for this builder is mdn, jumin, agent.
        String url = request.generateUrl(mdn, jumin, generateNopAgent2(nopId, pkgName, compId));
        String jsonOfResponse = Network.getServerMessage(url, appKey);
        LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);
        try{
            response = gson.fromJson(jsonOfResponse, ISKTUser.Response.class);
        }catch(Exception e){
            LOG.error(e);
        }        
        verifyResponse2(response);
        if(response.getBody() == null){
            throw new STOpProcException("***** body is empty");
        }
        return response;
    }
    
    /**
     * Builds the agent attached to every request URL. It reads device state on each call rather
     * than caching it, so an emulator flag or mdn change is picked up on the next request.
     */
    private NOPAgent generateNopAgent2(String nopId
            , String pkgName
            , String compId){
        LOG.info(">> generateNopAgent()");
        LOG.info("++ nopId : [%s]", nopId);
        LOG.info("++ pkgName : [%s]", pkgName);
        LOG.info("++ compId : [%s]", compId);
        
        String clientType = null;
        // Telephone.isEmulator chooses the client type: "EMUL" on an emulator, otherwise "PHONE".
        if (Telephone.isEmulator()) {
            clientType = "EMUL";
        } else {
            clientType = "PHONE";
        }

        // clientId is the device's own mdn, read through the stored appContext. This is why
        // getInstance must have received a usable Context before any call.
        String clientId = Telephone.getMdn(appContext);
        
        // The constructor takes the arguments in the order clientType, clientId, pkgName, compId,
        // nopId, not in this method's parameter order (nopId first). Keep that order if either
        // signature changes.
        return new NOPAgent(clientType, clientId, pkgName, compId, nopId);
    }
    
    /**
     * Shared check for every parsed reply. It throws on a null response, on an error block whose
     * category is "system" or "nfc", on a missing header, or on a result code other than "000". A
     * reply passing all of these returns normally.
     */
    private void verifyResponse2(AbstractSemsResponse response) throws Exception{
        LOG.info(">> verifyResponse()");
        LOG.info("++ response : [%s]", response);
        // A null response here covers both a parse exception caught by the caller and a reply that
        // Gson parsed to null.
        if(response == null){
            throw new STOpProcException("***** response is empty");
        }
        
        // 1. Verify error
        CGErrorData error = response.getSemsErrorData();
        // An error block whose category is neither "system" nor "nfc" (or is null) does not throw
        // here. Control falls through to the header and result-code checks.
        if (error != null) {

            // "system" errors become STOpProcException and "nfc" errors become
            // STSEMSProcException. Both carry the error's code, so callers can tell the two
            // sources apart by exception type.
            if ("system".equals(error.getCategory())) {
                // OP system error
                throw new STOpProcException("***** op system error !!",error.getCode());
                
            } else if ("nfc".equals(error.getCategory())) {
                throw new STSEMSProcException("***** sems system error !!",error.getCode());
            }
        }

        // 2. Get common header
        HeaderOfSems header = response.getHeader();
        
        // The header is needed for the result code, so a reply without one is rejected as empty.
        if (header == null) {
            throw new STOpProcException("***** response header is empty");
        }
        
        // 3. Verify result_code
        if (!"000".equalsIgnoreCase(header.getResultCode())) {
            // The comparison ignores case and is called on the literal, so a null result code also
            // fails and is passed as the exception's code. For example, "001" throws with code
            // "001".
            throw new STOpProcException("***** header.result_code is not '000'",header.getResultCode());
        }
    }
}
