/*
 * Serves three applet queries (detail info, life cycle and version) for a given applet AID through
 * one component instance that is created on first use. Each public query checks the aid, the app
 * key, the nop key and the component state, then submits a network worker to the shared
 * WorkerPoolExecutor with this object as its listener. A failure before submission becomes an
 * APIResultCode and is posted on m_oHandler as a failed SEMResultData. Workers report back through
 * onTerminateFromWorker and onDispatchFromWorker, which repost each event on m_oHandler to the
 * inherited m_onSEManagerConnection listener when one is registered.
 */
package com.cysanix.smarttouch.sem.applet;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAppKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToGetAppletInfo;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToGetAppletLifeCycle;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToGetAppletVersion;

import kr.co.cymetor.utils.LOG;

/**
 * Acts both as the caller-facing API and as the listener every worker it creates reports to, so
 * all asynchronous results for this component pass back through this one object.
 */
public class Info extends AbstractSEM implements AbstractWorker.OnWorkerListener {

    /**
     * Used in three places: as the component id given to the superclass, as the key for the
     * repository's app info lookup, and as the component id passed to every worker.
     */
    public static final String COMPONENT_ID = "APPLET_INFO";

    /**
     * Set by the first getInstance call and returned unchanged by later calls.
     */
    private static Info instance = null;

    private Info(Context context, String strCompId) {
        super(context, strCompId);
        LOG.info(">> Info()");
        LOG.info("++ context : [%s]", context);
        LOG.info("++ compId : [%s]", strCompId);
    }

    /**
     * The context only matters on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static Info getInstance(Context context) {

        LOG.info(">> getInstance()");
        LOG.info("++ context : [%s]" );

        if(instance == null) {
            instance = new Info(context, COMPONENT_ID);
        }

        return instance;
    }


    /**
     * Logs, then leaves all cleanup to AbstractSEM.finalize.
     */
    @Override
    public void finalize() {
        LOG.info(">> finalize()");
        super.finalize();
    }

    /**
     * Called by a worker when its query ends. The type of resultData depends on api:
     * STAppletDetailInfo for detail info, STAppletStatus for life cycle and String for version. A
     * failed cast or dump is caught and only logged, and the finally block still forwards the raw
     * result, so a registered listener hears about every finished query.
     */
    @Override
    public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {

        LOG.info(">> onTerminateFromWorker()");
        LOG.info("++ api : [%s]", api);
        LOG.info("++ result : [%s]", result);
        LOG.info("++ resultData : [%s]", resultData);

        try {

            if(APITypeCode.APPLET_INFO_GET_APPLET_INFO.equals(api)){
                STAppletDetailInfo detailAppletInfo = (STAppletDetailInfo) resultData;
                detailAppletInfo.dump(detailAppletInfo);
            } else if (APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE.equals(api)) {
                STAppletStatus appletStatus = (STAppletStatus) resultData;
                appletStatus.dump(appletStatus);
            } else if (APITypeCode.APPLET_INFO_GET_APPLET_VERSION.equals(api)) {
                String version = (String) resultData;
                LOG.info("++ version : [%s]", version);
            }

        } catch (Exception e) {
            LOG.error(e);
        } finally {

            // The listener is checked here on the calling thread, but the SEMResultData is filled
            // and delivered inside the Runnable, on the handler's thread. The anonymous class can
            // read api, result and resultData because they are final parameters.
            if (this.m_onSEManagerConnection != null) {

                this.m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        SEMResultData objSEMResultData = SEMResultData.getInstance();

                        objSEMResultData.setType(api);
                        objSEMResultData.setResultCode(result);
                        objSEMResultData.setData(resultData);

                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
            }


        }

    }

    /**
     * Carries intermediate status and message updates from a worker while its query runs. Unlike
     * onTerminateFromWorker there is no try block, and nothing is posted when no listener is
     * registered.
     */
    @Override
    public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {

        LOG.info(">> onDispatchFromWorker()");
        LOG.info("++ api : [%s]", api);
        LOG.info("++ status : [%s]", status);
        LOG.info("++ message : [%s]", message);

        if( this.m_onSEManagerConnection != null ) {

            this.m_oHandler.post(new Runnable() {
                @Override
                public void run() {

                    SEMDispatchData data = SEMDispatchData.getInstance();
                    data.setType(api);
                    data.setStatus(status);
                    data.setMessage(message);

                    m_onSEManagerConnection.onDispatchAPI(data);
                }
            });
        }
    }

    /**
     * Returns nothing. SUCCESS here only means the worker was submitted, and the actual answer
     * arrives later through onTerminateFromWorker. The checks run in a fixed order, and the first
     * one that fails picks the code. For example, a null aid together with an empty app key yields
     * ERROR_INVALID_PARAM, because the aid is checked first.
     */
    public void getAppletInfo(String aid) {

        LOG.info(">> getAppletInfo()");
        LOG.info("++ aid : [%s]", aid);

        APIResultCode resultCode = APIResultCode.SUCCESS;

        try {

            //Validate Input Parameter
            if (aid == null || aid.length() < 1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (this.m_strAppKey == null || this.m_strAppKey.length() < 1) {
                throw new STIllegarAppKeyException("***** invalid appkey");
            }

            if (this.m_strNopKey == null || this.m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }

            // Throws the state, smartcard or permission exception, each mapped to its own result
            // code below. It also refreshes m_oSmartcard as a side effect.
            this.validateComponentState();

            String iccid = this.generateIccid();
            // If the repository has no app info for this component, getPkgName on the next line
            // throws a NullPointerException, which lands in the catch-all and becomes
            // ERROR_UNKNOWN.
            SEMAppInfo objSEMAppInfo = this.m_oGlobalRepository.getAppInfo(COMPONENT_ID);

            WorkerPoolExecutor executor = WorkerPoolExecutor.getInstance();
            WorkerToGetAppletInfo worker = new WorkerToGetAppletInfo(this.m_oContext, this.m_strAppKey,this.m_strNopKey, iccid, objSEMAppInfo.getPkgName() , COMPONENT_ID, aid, this);
            // After this point no error is posted from this method; any further outcome comes from
            // the worker's callbacks.
            executor.execute(worker);


        } catch (IllegalArgumentException e) {
            // Each catch maps one exception type to one result code. They must stay ahead of the
            // final catch (Exception), which would otherwise absorb them all as ERROR_UNKNOWN.
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_PARAM;

        } catch (STIllegarAppKeyException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_APPKEY;

        } catch (STIllegarNopKeyException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_NOPKEY;

        } catch (STIllegarStateException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;

        } catch (STIllegarSmartCardException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;

        } catch (STIllegarCompPermissionException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;

        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;

        } finally {

            // Posts only on failure, because on success the worker reports the result itself.
            // Posting here too would give the listener two results for one call.
            if(!APIResultCode.SUCCESS.equals(resultCode)) {

                // Data is null because no query ran. The type is still set so the listener can
                // tell which call failed.
                final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_INFO_GET_APPLET_INFO, resultCode, null);

                this.m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The listener is checked when the Runnable runs, so a listener removed
                        // between posting and running receives nothing.
                        if (m_onSEManagerConnection != null)
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
            }
        }
    }

    /**
     * Same validation and failure path as getAppletInfo, but submits WorkerToGetAppletLifeCycle.
     * The later result is handed to onTerminateFromWorker as an STAppletStatus.
     */
    public void getAppletLifeCycle(String aid) {

        LOG.info(">> getAppletLifeCycle()");
        LOG.info("++ aid : [%s]", aid);

        APIResultCode resultCode = APIResultCode.SUCCESS;

        try {

            //Validate Input Parameter
            if (aid == null || aid.length() < 1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (this.m_strAppKey == null || this.m_strAppKey.length() < 1) {
                throw new STIllegarAppKeyException("***** invalid appkey");
            }

            if (this.m_strNopKey == null || this.m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }

            this.validateComponentState();

            String iccid = this.generateIccid();
            SEMAppInfo objSEMAppInfo = this.m_oGlobalRepository.getAppInfo(COMPONENT_ID);

            WorkerPoolExecutor executor = WorkerPoolExecutor.getInstance();
            WorkerToGetAppletLifeCycle worker = new WorkerToGetAppletLifeCycle(this.m_oContext, this.m_strAppKey,this.m_strNopKey, iccid, objSEMAppInfo.getPkgName() , COMPONENT_ID, aid, this);
            executor.execute(worker);


        } catch (IllegalArgumentException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_PARAM;

        } catch (STIllegarAppKeyException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_APPKEY;

        } catch (STIllegarNopKeyException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_NOPKEY;

        } catch (STIllegarStateException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;

        } catch (STIllegarSmartCardException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;

        } catch (STIllegarCompPermissionException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;

        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;

        } finally {

            if(!APIResultCode.SUCCESS.equals(resultCode)) {

                // Tagged APPLET_INFO_GET_APPLET_LIFE_CYCLE so that failures from the three queries
                // stay distinguishable at the listener.
                final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE, resultCode, null);

                this.m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (m_onSEManagerConnection != null)
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
            }
        }
    }

    /**
     * Same flow again with WorkerToGetAppletVersion. On success the version comes back to
     * onTerminateFromWorker as a plain String.
     */
    public void getAppletVersion(String aid) {

        LOG.info(">> getAppletVersion()");
        LOG.info("++ aid : [%s]", aid);

        APIResultCode resultCode = APIResultCode.SUCCESS;

        try {

            //Validate Input Parameter
            if (aid == null || aid.length() < 1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (this.m_strAppKey == null || this.m_strAppKey.length() < 1) {
                throw new STIllegarAppKeyException("***** invalid appkey");
            }

            if (this.m_strNopKey == null || this.m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }

            this.validateComponentState();

            String iccid = this.generateIccid();
            SEMAppInfo objSEMAppInfo = this.m_oGlobalRepository.getAppInfo(COMPONENT_ID);

            WorkerPoolExecutor executor = WorkerPoolExecutor.getInstance();
            WorkerToGetAppletVersion worker = new WorkerToGetAppletVersion(this.m_oContext, this.m_strAppKey,this.m_strNopKey, iccid, objSEMAppInfo.getPkgName() , COMPONENT_ID, aid, this);
            executor.execute(worker);


        } catch (IllegalArgumentException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_PARAM;

        } catch (STIllegarAppKeyException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_APPKEY;

        } catch (STIllegarNopKeyException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_NOPKEY;

        } catch (STIllegarStateException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;

        } catch (STIllegarSmartCardException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;

        } catch (STIllegarCompPermissionException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;

        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;

        } finally {

            if(!APIResultCode.SUCCESS.equals(resultCode)) {

                // Tagged APPLET_INFO_GET_APPLET_VERSION with null data, like the other two query
                // failures.
                final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_INFO_GET_APPLET_VERSION, resultCode, null);

                this.m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (m_onSEManagerConnection != null)
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
            }
        }
    }

    /**
     * Checks run in this order: repository present, component state connected, smartcard present,
     * then the component permission check. The repository test comes first because every later
     * step goes through it. A missing repository and a wrong state both raise
     * STIllegarStateException, so the caller maps both to ERROR_INVALID_COMPONENT_STATE.
     */
    private void validateComponentState() throws Exception {

        LOG.info(">> beforeExecute()");

        if(this.m_oGlobalRepository == null) {
            throw new STIllegarStateException("***** component state is not connected !!");
        }

        // The smartcard is fetched before the state check, so m_oSmartcard is overwritten,
        // possibly with null, even on calls that then fail the state check.
        this.m_oSmartcard = this.m_oGlobalRepository.getISmartcard();

        // 50 is the connected state
        if (this.getState() != EVENT_STATE_CONNECTED) {
            throw new STIllegarStateException("***** component state is not connected !!");
        }

        // Reached only when the component is connected, so a missing smartcard while connected is
        // reported as ERROR_INVALID_SMARTCARD and not as a state error.
        if (this.m_oSmartcard == null) {
            throw new STIllegarSmartCardException("***** smartcard is not available !!");
        }

        // Runs last, only after the repository, state and smartcard checks pass. Anything it
        // throws goes to the calling query's catch blocks.
        this.m_oGlobalRepository.checkPermissionComponents(this.getCompID());
    }
}
