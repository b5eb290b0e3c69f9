/*
 * Sends label (calendar) and event (schedule) requests through the SDK's CalendarProxy and turns
 * each reply into a call on a listener the caller passes in. Each public method builds the same
 * chain: a parser, an anonymous IReceiverListener, and an entity that holds both together with the
 * request object, which is then handed to the proxy. When the reply arrives, the receiver checks
 * three things in order: transport success, a parsed response in mType, and a response code equal
 * to S_OK. Only when all three hold does onSuccess fire; otherwise onError gets the server's code,
 * CODE_UNKNOWN or CODE_ERROR. A single shared instance holds the Context used for every entity and
 * every SDK lookup.
 */
package cn.evledex.calendar.app.defaultCalendar;

import android.content.Context;

import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.app.defaultCalendar.listener.EventCreateOrUpdateListener;
import cn.evledex.calendar.app.defaultCalendar.listener.EventDeleteListener;
import cn.evledex.calendar.app.defaultCalendar.listener.EventDetailListener;
import cn.evledex.calendar.app.defaultCalendar.listener.EventSyncListener;
import cn.evledex.calendar.app.defaultCalendar.listener.LabelCreateOrUpdateListener;
import cn.evledex.calendar.app.defaultCalendar.listener.LabelDeleteListener;
import cn.evledex.calendar.app.defaultCalendar.listener.LabelDetailListener;
import cn.evledex.calendar.app.defaultCalendar.listener.LabelDetailsAllListener;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.defaultCalendar.CalendarCreateOrUpdateEntity;
import cn.evledex.calendar.net.entity.defaultCalendar.CalendarDeleteEntity;
import cn.evledex.calendar.net.entity.defaultCalendar.CalendarFetchDetailEntity;
import cn.evledex.calendar.net.entity.defaultCalendar.CalendarListFetchFullEntity;
import cn.evledex.calendar.net.entity.defaultCalendar.ScheduleCreateOrUpdateEntity;
import cn.evledex.calendar.net.entity.defaultCalendar.ScheduleDeleteEntity;
import cn.evledex.calendar.net.entity.defaultCalendar.SyncDavScheduleDetailFetchBatchEntity;
import cn.evledex.calendar.net.entity.defaultCalendar.SyncDavScheduleListIncremByTokenEntity;
import cn.evledex.calendar.net.entity.defaultCalendar.SyncScheduleDetailFetchBatchEntity;
import cn.evledex.calendar.net.entity.defaultCalendar.SyncScheduleListIncremByTokenEntity;
import cn.evledex.calendar.net.model.request.defaultCalendar.CalendarCreateOrUpdateRequest;
import cn.evledex.calendar.net.model.request.defaultCalendar.CalendarFetchDetailRequest;
import cn.evledex.calendar.net.model.request.defaultCalendar.CalendarListFetchFullRequest;
import cn.evledex.calendar.net.model.request.defaultCalendar.CalendarOrScheduleDeleteRequest;
import cn.evledex.calendar.net.model.request.defaultCalendar.ScheduleCreateOrUpdateRequest;
import cn.evledex.calendar.net.model.request.defaultCalendar.SyncDavScheduleDetailFetchBatchRequest;
import cn.evledex.calendar.net.model.request.defaultCalendar.SyncDavScheduleListIncremByTokenRequest;
import cn.evledex.calendar.net.model.request.defaultCalendar.SyncScheduleDetailFetchBatchRequest;
import cn.evledex.calendar.net.model.request.defaultCalendar.SyncScheduleListIncremByTokenRequest;
import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarCreateOrUpdateResponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarFetchDetailResponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarListFetchFullResponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarOrScheduleDeleteResponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.ScheduleCreateOrUpdateResponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.SyncVEventListReponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse;
import cn.evledex.calendar.parsers.defaultCalendar.CalendarCreateOrUpdateParser;
import cn.evledex.calendar.parsers.defaultCalendar.CalendarFetchDetailParser;
import cn.evledex.calendar.parsers.defaultCalendar.CalendarListFetchFullParser;
import cn.evledex.calendar.parsers.defaultCalendar.CalendarOrScheduleDeleteParser;
import cn.evledex.calendar.parsers.defaultCalendar.ScheduleCreateOrUpdateParser;
import cn.evledex.calendar.parsers.defaultCalendar.SyncDavScheduleDetailParser;
import cn.evledex.calendar.parsers.defaultCalendar.SyncDavScheduleListByTokenParser;
import cn.evledex.calendar.parsers.defaultCalendar.SyncScheduleDetailParser;
import cn.evledex.calendar.parsers.defaultCalendar.SyncScheduleListByTokenParser;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.EvtLog;

import java.util.List;

/**
 * @方法说明:版本通行的同步
 */
public class ProtogenicCalendarSyncManager {

	/**
	 * Log tag for the EvtLog calls made when a reply succeeds at transport level but yields no
	 * parsed response, and for the debug line in syncEventByToken.
	 */
	private static final String TAG = "ProtogenicCalendarSyncUtils";

	/**
	 * The only code isOperationOK accepts. Any other server code, including null, sends the
	 * receiver down the onError path with the server's own code and summary.
	 */
	public final static String CODEOK = "S_OK";

	/** 因网络错误或其它未知原因，返回的错误代码。 */
	static final String CODE_ERROR = "ERROR";

	/** 未知错误 */
	public static final String CODE_UNKNOWN = "FS_UNKNOWN";

	/** 非法请求，如格式错误，协议错误等 */
	public static final String CODE_INVALID_REQUEST = "FR_INVALID_REQUEST";

	/** Session不合法 */
	public static final String CODE_INVALID_SESSION = "FA_INVALID_SESSION";

	/** 网络错误 */
	static final String CODE_NET_ERROR = "Net Error";

	/**
	 * Public code constant next to the others. Within this class, the receivers only ever pass
	 * CODE_UNKNOWN, CODE_ERROR or the server's returned code to onError.
	 */
	public static final String CODE_INVALID_PARAMETER = "FA_INVALID_PARAMETER";

	public static final String CODE_SECURITY = "FA_SECURITY";

	/** 网络错误提示 */
	static final String SUMMARY_NET_ERROR = "网络相关错误";

	/**
	 * Paired with CODE_UNKNOWN in every receiver, for the case where transport succeeded but mType
	 * is null.
	 */
	static final String SUMMARY_UNKNOWN = "未知错误";

	static final String SUMMARY_INVALID_REQUEST = "非法请求，如格式错误，协议错误等";

	/** Session不合法提示 */
	static final String SUMMARY_INVALID_SESSION = "Session不合法，通常表示用户超时。";

	static final String SUMMARY_INVALID_PARAMETER = "参数错误";

	static final String SUMMARY_SECURITY = "提交的session没有通过安全检查，例如IP或cookie不匹配";

	/**
	 * The context from the first getInstance call. It is reused for constructing every entity and
	 * for each CalendarSDK.getInstance lookup.
	 */
	private Context mContext;

	/**
	 * Private, so the only way to obtain a manager is through getInstance.
	 */
	private ProtogenicCalendarSyncManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Created lazily by getInstance and kept for the rest of the process.
	 */
	private static ProtogenicCalendarSyncManager instance = null;

	/**
	 * The first call's context is stored. Later calls ignore their argument and return the same
	 * object, so a context passed on a second call has no effect.
	 */
	public static ProtogenicCalendarSyncManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProtogenicCalendarSyncManager(context);
		}
		return instance;
	}

	/** 创建标签（通过gid更新标签） */
	public void createOrUpdateLabel(CalendarCreateOrUpdateRequest labelRequest,
                                    final LabelCreateOrUpdateListener listener) {

		// The receiver below casts entity.mType to CalendarCreateOrUpdateResponse, so this parser
		// must be the one that produces that type or the cast fails at runtime.
		Parser parser = new CalendarCreateOrUpdateParser();
		IReceiverListener receiverListener = new IReceiverListener() {

			@Override
			public void onReceive(AEntity entity) {
				CalendarCreateOrUpdateEntity temp = (CalendarCreateOrUpdateEntity) entity;
				// The cast runs before any check. It yields null when mType is null, which is why
				// response is dereferenced only after the mType null test.
				CalendarCreateOrUpdateResponse response = (CalendarCreateOrUpdateResponse) temp.mType;
				// success reflects the transport step. A false value means no usable reply at all,
				// so the server code and summary are not consulted.
				if (temp.success) {
					if (temp.mType != null) {
						if (isOperationOK(response.code)) {
							// labelId is turned into a String via String.valueOf before reaching
							// the listener, alongside the gid the server assigned or echoed.
							listener.onSuccess(String.valueOf(response.labelId),
									response.gid);
						} else {
							listener.onError(response.code, response.summary);
						}
					} else {
						// Transport succeeded but nothing was parsed, so the raw receiveData is
						// logged for diagnosis before reporting a generic unknown error.
						EvtLog.e(TAG, "receiver data is:"
								+ temp.receiveData);
						listener.onError(CODE_UNKNOWN,
								SUMMARY_UNKNOWN);
					}
				} else {
					// Transport failure. CODE_ERROR goes with the entity's own errorMsg rather
					// than one of the summary constants.
					listener.onError(CODE_ERROR, temp.errorMsg);
				}

			}
		};

		// The entity carries the context, the parser and the receiver. The request object must be
		// set on it before it is sent, since sending comes next.
		CalendarCreateOrUpdateEntity calendarCreateOrUpdateEntity = new CalendarCreateOrUpdateEntity(
                mContext, parser, receiverListener);
		calendarCreateOrUpdateEntity.setRequestObj(labelRequest);

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		// The reply is later delivered to receiverListener.onReceive with this same entity, which
		// is why the receiver can cast it back to CalendarCreateOrUpdateEntity.
		proxy.sendSyncRequest(calendarCreateOrUpdateEntity);

	}

	/** 删除标签 */
	public void deleteLabel(List<String> labelGids,
                            final LabelDeleteListener listener) {

		// Same parser and response type as deleteEvent; only the entity class and the listener
		// differ between label and event deletion.
		Parser parser = new CalendarOrScheduleDeleteParser();
		IReceiverListener receiverListener = new IReceiverListener() {

			@Override
			public void onReceive(AEntity entity) {
				CalendarDeleteEntity temp = (CalendarDeleteEntity) entity;
				CalendarOrScheduleDeleteResponse response = (CalendarOrScheduleDeleteResponse) temp.mType;
				if (temp.success) {
					if (temp.mType != null) {
						if (isOperationOK(response.code)) {
							listener.onSuccess();
						} else {
							// Unlike deleteEvent, the label delete error callback takes no
							// sentStatus argument.
							listener.onError(response.code, response.summary);
						}
					} else {
						EvtLog.e(TAG, "receiver data is:"
								+ temp.receiveData);
						listener.onError(CODE_UNKNOWN,
								SUMMARY_UNKNOWN);
					}
				} else {
					listener.onError(CODE_ERROR, temp.errorMsg);
				}
			}
		};

		CalendarDeleteEntity calendarDeleteEntity = new CalendarDeleteEntity(
                mContext, parser, receiverListener);
		// The list of gids is wrapped as-is; an empty or null list is passed through without a
		// check here.
		CalendarOrScheduleDeleteRequest calendarOrScheduleDeleteRequest = new CalendarOrScheduleDeleteRequest(
				labelGids);
		calendarDeleteEntity.setRequestObj(calendarOrScheduleDeleteRequest);

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendSyncRequest(calendarDeleteEntity);
	}

	/** 获得标签详情 */
	public void getLabelDetail(String labelGid,
                               final LabelDetailListener listener) {

		// The parser must produce a CalendarFetchDetailResponse, which is read through getCode and
		// getSummary instead of public fields.
		Parser parser = new CalendarFetchDetailParser();
		IReceiverListener receiverListener = new IReceiverListener() {

			@Override
			public void onReceive(AEntity entity) {
				CalendarFetchDetailEntity temp = (CalendarFetchDetailEntity) entity;
				CalendarFetchDetailResponse response = (CalendarFetchDetailResponse) temp.mType;
				if (temp.success) {
					if (temp.mType != null) {
						if (isOperationOK(response.getCode())) {
							// The whole response object is handed over, not just selected fields.
							listener.onSuccess(response);
						} else {
							listener.onError(response.getCode(),
									response.getSummary());
						}
					} else {
						EvtLog.e(TAG, "receiver data is:"
								+ temp.receiveData);
						listener.onError(CODE_UNKNOWN,
								SUMMARY_UNKNOWN);
					}
				} else {
					listener.onError(CODE_ERROR, temp.errorMsg);
				}
			}
		};

		CalendarFetchDetailEntity calendarFetchDetailEntity = new CalendarFetchDetailEntity(
                mContext, parser, receiverListener);
		// Only a single gid is sent for a detail fetch, in contrast to the list-based delete and
		// batch methods.
		CalendarFetchDetailRequest calendarFetchDetailRequest = new CalendarFetchDetailRequest(
				labelGid);
		calendarFetchDetailEntity.setRequestObj(calendarFetchDetailRequest);

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendSyncRequest(calendarFetchDetailEntity);
	}

	/** 按类型获得标签全部列表 */
	public void getLabelDetailsAll(LabelType labelType,
                                   final LabelDetailsAllListener listener) {

		Parser parser = new CalendarListFetchFullParser();
		IReceiverListener receiverListener = new IReceiverListener() {

			@Override
			public void onReceive(AEntity entity) {
				CalendarListFetchFullEntity temp = (CalendarListFetchFullEntity) entity;
				CalendarListFetchFullResponse response = (CalendarListFetchFullResponse) temp.mType;
				if (temp.success) {
					if (temp.mType != null) {
						if (isOperationOK(response.code)) {
							// Only the labels list from the response reaches the listener; the
							// code and summary are dropped on success.
							listener.onSuccess(response.labels);
						} else {
							listener.onError(response.code, response.summary);
						}
					} else {
						EvtLog.e(TAG, "receiver data is:"
								+ temp.receiveData);
						listener.onError(CODE_UNKNOWN,
								SUMMARY_UNKNOWN);
					}
				} else {
					listener.onError(CODE_ERROR, temp.errorMsg);
				}
			}
		};

		CalendarListFetchFullEntity calendarListFetchFullEntity = new CalendarListFetchFullEntity(
                mContext, parser, receiverListener);
		// The LabelType enum itself is placed into the request, not the string from getValue.
		CalendarListFetchFullRequest calendarListFetchFullRequest = new CalendarListFetchFullRequest(
				labelType);
		calendarListFetchFullEntity.setRequestObj(calendarListFetchFullRequest);

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendSyncRequest(calendarListFetchFullEntity);
	}

	/** 创建事件（通过gid更新事件） */
	public void createOrUpdateEvent(
			ScheduleCreateOrUpdateRequest eventRequest,
			final EventCreateOrUpdateListener listener) {

		Parser parser = new ScheduleCreateOrUpdateParser();
		IReceiverListener receiverListener = new IReceiverListener() {

			@Override
			public void onReceive(AEntity entity) {
				ScheduleCreateOrUpdateEntity temp = (ScheduleCreateOrUpdateEntity) entity;
				ScheduleCreateOrUpdateResponse response = (ScheduleCreateOrUpdateResponse) temp.mType;
				if (temp.success) {
					if (temp.mType != null) {
						if (isOperationOK(response.code)) {
							// The caller receives the event gid and the server's modifyTime, both
							// read straight from the parsed response.
							listener.onSuccess(response.gid, response.modifyTime);
						} else {
							listener.onError(response.code, response.summary);
						}
					} else {
						EvtLog.e(TAG, "receiver data is:"
								+ temp.receiveData);
						listener.onError(CODE_UNKNOWN,
								SUMMARY_UNKNOWN);
					}
				} else {
					listener.onError(CODE_ERROR, temp.errorMsg);
				}

			}
		};

		// The request object from the caller is attached unchanged, so it must already hold every
		// field the server needs.
		ScheduleCreateOrUpdateEntity entity = new ScheduleCreateOrUpdateEntity(
                mContext, parser, receiverListener);
		entity.setRequestObj(eventRequest);

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendSyncRequest(entity);

	}

	/** 删除事件 */
	public void deleteEvent(List<String> gids,
                            final EventDeleteListener listener) {
		Parser parser = new CalendarOrScheduleDeleteParser();
		IReceiverListener receiverListener = new IReceiverListener() {

			@Override
			public void onReceive(AEntity entity) {
				ScheduleDeleteEntity temp = (ScheduleDeleteEntity) entity;
				CalendarOrScheduleDeleteResponse response = (CalendarOrScheduleDeleteResponse) temp.mType;
				if (temp.success) {
					if (temp.mType != null) {
						if (isOperationOK(response.code)) {
							listener.onSuccess();
						} else {
							// Event deletion errors also report the entity's sentStatus, so the
							// listener can tell how far the send got; this applies on all three
							// error paths.
							listener.onError(response.code,
									response.summary, temp.sentStatus);
						}
					} else {
						EvtLog.e(TAG, "receiver data is:"
								+ temp.receiveData);
						listener.onError(CODE_UNKNOWN,
								SUMMARY_UNKNOWN, temp.sentStatus);
					}
				} else {
					listener.onError(CODE_ERROR, temp.errorMsg,
							temp.sentStatus);
				}
			}
		};

		ScheduleDeleteEntity entity = new ScheduleDeleteEntity(mContext,
                parser, receiverListener);
		// Reuses the request class from deleteLabel, with the event gids instead of label gids.
		CalendarOrScheduleDeleteRequest request = new CalendarOrScheduleDeleteRequest(
				gids);
		entity.setRequestObj(request);

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendSyncRequest(entity);
	}

	/** sync-token同步事件 */
	public void syncDavEventByToken(String syncToken, final EventSyncListener listener) {

		// DAV variant of token sync. It takes only a sync token, with no label gid, unlike
		// syncEventByToken.
		Parser parser = new SyncDavScheduleListByTokenParser();
		SyncDavScheduleListIncremByTokenRequest request = new SyncDavScheduleListIncremByTokenRequest(
				syncToken);
		SyncDavScheduleListIncremByTokenEntity entity =
				new SyncDavScheduleListIncremByTokenEntity(mContext, parser, new IReceiverListener() {
			
			@Override
			public void onReceive(AEntity entity) {
				SyncDavScheduleListIncremByTokenEntity temp = (SyncDavScheduleListIncremByTokenEntity) entity;
				// Both token-sync methods parse into SyncVEventListReponse and share the
				// EventSyncListener callbacks, so callers handle both results the same way.
				SyncVEventListReponse response = (SyncVEventListReponse) temp.mType;
				if (temp.success) {
					if (temp.mType != null) {
						if (isOperationOK(response.code)) {
							// The full list response goes to the listener on success.
							listener.onSuccess(response);
						} else {
							listener.onError(response.code, response.summary);
						}
					} else {
						EvtLog.e(TAG, "receiver data is:"
								+ temp.receiveData);
						listener.onError(CODE_UNKNOWN,
								SUMMARY_UNKNOWN);
					}
				} else {
					listener.onError(CODE_ERROR, temp.errorMsg);
				}
			}
		});

		entity.setRequestObj(request);

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		// The DAV methods go through sendReportSyncRequest, while the other methods use
		// sendSyncRequest. Swapping them changes which proxy path carries the entity.
		proxy.sendReportSyncRequest(entity);

	}
	
	/** sync-token同步事件 */
	public void syncEventByToken(String labelGid,String syncToken, final EventSyncListener listener) {

		Parser parser = new SyncScheduleListByTokenParser();
		// Scopes the incremental sync to one label by sending its gid together with the token.
		SyncScheduleListIncremByTokenRequest request = new SyncScheduleListIncremByTokenRequest(
				labelGid,syncToken);
		SyncScheduleListIncremByTokenEntity entity =
				new SyncScheduleListIncremByTokenEntity(mContext, parser, new IReceiverListener() {
			
			@Override
			public void onReceive(AEntity entity) {
				SyncScheduleListIncremByTokenEntity temp = (SyncScheduleListIncremByTokenEntity) entity;
				SyncVEventListReponse response = (SyncVEventListReponse) temp.mType;
				if (temp.success) {
					if (temp.mType != null) {
						if (isOperationOK(response.code)) {
							listener.onSuccess(response);
						} else {
							listener.onError(response.code, response.summary);
						}
					} else {
						EvtLog.e(TAG, "receiver data is:"
								+ temp.receiveData);
						listener.onError(CODE_UNKNOWN,
								SUMMARY_UNKNOWN);
					}
				} else {
					listener.onError(CODE_ERROR, temp.errorMsg);
					// Extra debug log present only in this method's transport-failure branch.
					EvtLog.d(TAG, "SyncScheduleListIncremByToken fail");
				}
			}
		});

		entity.setRequestObj(request);

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		// Uses the ordinary sendSyncRequest, unlike the DAV token sync above.
		proxy.sendSyncRequest(entity);

	}

	/** 批量获取DAVEvent事件信息 */
	public void fetchDavEventDetailsBatch(List<String> eventGids,
                                          final EventDetailListener listener) {
		
		Parser parser = new SyncDavScheduleDetailParser();
		// DAV batch detail request built from event gids alone, without a label gid.
		SyncDavScheduleDetailFetchBatchRequest request = new SyncDavScheduleDetailFetchBatchRequest(eventGids);
		SyncDavScheduleDetailFetchBatchEntity entity = new SyncDavScheduleDetailFetchBatchEntity(
                mContext, parser, new IReceiverListener() {

			@Override
			public void onReceive(AEntity entity) {
				SyncDavScheduleDetailFetchBatchEntity temp = (SyncDavScheduleDetailFetchBatchEntity) entity;
				// Both batch-detail methods parse into VEventDetailReponse and report through
				// EventDetailListener.
				VEventDetailReponse response = (VEventDetailReponse) temp.mType;
				if (temp.success) {
					if (temp.mType != null) {
						if (isOperationOK(response.getCode())) {
							listener.onSuccess(response);
						} else {
							// As with deleteEvent, every error branch of a batch detail fetch
							// forwards temp.sentStatus.
							listener.onError(response.getCode(),
									response.getSummary(), temp.sentStatus);
						}
					} else {
						EvtLog.e(TAG, "receiver data is:"
								+ temp.receiveData);
						listener.onError(CODE_UNKNOWN,
								SUMMARY_UNKNOWN, temp.sentStatus);
					}
				} else {
					listener.onError(CODE_ERROR, temp.errorMsg,
							temp.sentStatus);
				}

			}
		});

		entity.setRequestObj(request);

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		// Sent on the report path like syncDavEventByToken, keeping all DAV requests on the same
		// proxy call.
		proxy.sendReportSyncRequest(entity);

	}
	/** 批量请求事件详细信息 */
	public void fetchEventDetailsBatch(String labelGid,List<String> eventGids,
                                       final EventDetailListener listener) {

		Parser parser = new SyncScheduleDetailParser();
		// Non-DAV batch request. It is scoped by labelGid as well as the list of event gids.
		SyncScheduleDetailFetchBatchRequest request = new SyncScheduleDetailFetchBatchRequest(
				labelGid,eventGids);
		SyncScheduleDetailFetchBatchEntity entity =
				new SyncScheduleDetailFetchBatchEntity(mContext, parser, new IReceiverListener() {
					
					@Override
					public void onReceive(AEntity entity) {
						SyncScheduleDetailFetchBatchEntity temp = (SyncScheduleDetailFetchBatchEntity) entity;
						VEventDetailReponse response = (VEventDetailReponse) temp.mType;
						if (temp.success) {
							if (temp.mType != null) {
								if (isOperationOK(response.getCode())) {
									// Success hands over the whole detail response, exactly as
									// fetchDavEventDetailsBatch does.
									listener.onSuccess(response);
								} else {
									listener.onError(response.getCode(),
											response.getSummary(), temp.sentStatus);
								}
							} else {
								EvtLog.e(TAG, "receiver data is:"
										+ temp.receiveData);
								listener.onError(CODE_UNKNOWN,
										SUMMARY_UNKNOWN, temp.sentStatus);
							}
						} else {
							listener.onError(CODE_ERROR, temp.errorMsg,
									temp.sentStatus);
						}
						
					}
				});

		entity.setRequestObj(request);

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		// Uses sendSyncRequest, pairing with syncEventByToken as the non-DAV path.
		proxy.sendSyncRequest(entity);

	}

	/**
	 * Calls equals on the constant, so a null code returns false instead of throwing. For example,
	 * "S_OK" gives true, while "FS_UNKNOWN" or null gives false.
	 */
	private static boolean isOperationOK(String code) {
		return CODEOK.equals(code);
	}

}
