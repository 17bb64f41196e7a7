package com.torritia.iscs.rtdb.api;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jni.api.rtdbcli;

/**
 * Java side of one native client. Every call reads the native handle under m_lock. Subscriptions
 * are tracked by name in m_MapStr2Int. A negative result means failure.
 */
public class RtdbProxy {
	public final static int RTDBCLI_HANDLE_UNDEF = -1;
	public final static int RTDBCLI_TYPE_UNDEF = 0;
	public final static int RTDBCLI_TYPE_RTDB = 1;
	public final static int RTDBCLI_TYPE_FES = 2;
	public final static int RTDBCLI_TYPE_SFES = 3;
	public final static int RTDBCLI_TYPE_SCTRL = 4;
	/**
	 * Success is 0 and every error code is negative, so callers test ret >= 0.
	 */
	public final static int RTDBCLI_EC_OK = 0;
	public final static int RTDBCLI_EC_ERROR = -1;
	public final static int RTDBCLI_EC_NETFAULT = -2;
	public final static int RTDBCLI_EC_SERVFAULT = -3;
	public final static int RTDBCLI_EC_NOTSUPPORTED = -4;
	public final static int RTDBCLI_EC_NOTEXIST = -5;
	public final static int RTDBCLI_EC_NOINITVAL = -6;
	public final static int RTDBCLI_EC_INVALIDPARAM = -7;
	public final static int RTDBCLI_EC_EXIST = -8;

	/**
	 * Guards m_handle, m_type, the subscription map and the notifier fields written by the
	 * Register/Remove methods and SetSubNotifiers.
	 */
	ReentrantReadWriteLock m_lock;

	int m_handle;
	int m_type;
	/**
	 * Maps a subscription name to its native subscriber handle. There is one entry per name, and
	 * the first insert wins.
	 */
	Map<String, Integer> m_MapStr2Int;

	// current only one exception notifier be supported
	public IRtdbExceptionNotifier exception_notifier;
	public Object exception_userdata;

	// current only one msg notifier be supported
	public IRtdbMessageNotifier message_notifier;
	public Object message_userdata;

	// current only one cmd notifier be supported
	public IRtdbCommandNotifier command_notifier;
	public Object command_userdata;

	// current only one cmd result notifier be supported
	public IRtdbCommandResultNotifier command_result_notifier;
	public Object command_result_userdata;

	// global node event handler
	public IRtdbNodeNotifier node_notifier;
	public Object node_userdata;

	// global table event handler
	public IRtdbTableNotifier table_notifier;
	public Object table_userdata;

	// init the rtdb client handle /negative result mean some exceptions&errors
	public int InitRtdbClient(int cli_type) {
		// Type and handle are kept when create_client gives a handle >= 0.
		int h = rtdbcli.create_client(cli_type, this);
		if (h >= 0) {
			SetProxyTypeAndHandle(cli_type, h);
		}
		return h;
	}

	// register service with same handle
	public int RegisterService(String sname) {
		int ret = RTDBCLI_EC_ERROR;
		int h = GetProxyHandle();

		ret = rtdbcli.register_service(h, sname);
		return ret;
	}

	// unregister service with rtdb server
	//
	// SHOULD be same with register service
	public int UnregisterService(String sname) {
		int ret = RTDBCLI_EC_ERROR;
		int h = GetProxyHandle();

		ret = rtdbcli.unregister_service(h, sname);
		return ret;
	}

	// register exception notifier with rtdb server
	public int RegisterExceptionNotifier(IRtdbExceptionNotifier notifier,
			Object user) {
		int ret = RTDBCLI_EC_ERROR;

		WriteLock();
		// The native side is handed this proxy, not the notifier. The fields change only when it
		// accepts, so a failed call keeps the previous handler. Both fields are set under one
		// write lock, so a reader never sees a new handler with old user data.
		ret = rtdbcli.register_exception_notifier(m_handle, this);
		if (ret >= 0) {
			this.exception_notifier = notifier;
			this.exception_userdata = user;
		}
		WriteUnLock();

		return ret;
	}

	// unregister exception notifier on rtdb server
	public int RemoveExceptionNotifier() {
		int ret = RTDBCLI_EC_ERROR;

		WriteLock();
		// The handler is cleared only if the native unregister succeeds; on failure the old one
		// stays.
		ret = rtdbcli.unregister_exception_notifier(m_handle);
		if (ret >= 0) {
			this.exception_notifier = null;
			this.exception_userdata = null;
		}
		WriteUnLock();

		return ret;
	}

	// register msg notifier with rtdb server
	//
	// msg notifer can implemention MsgIO channel within system
	// at first all msgs are dispatched to dest by
	// RtdbProxy::SendMsg()
	public int RegisterMsgNotifier(IRtdbMessageNotifier notifier, Object user) {
		int ret = RTDBCLI_EC_ERROR;

		WriteLock();
		// Same pattern as exception registration: fields change only on a non-negative result.
		ret = rtdbcli.register_message_notifier(m_handle, this);
		if (ret >= 0) {
			this.message_notifier = notifier;
			this.message_userdata = user;
		}
		WriteUnLock();

		return ret;
	}

	// unregister msg on rtdb server
	public int RemoveMsgNotifier() {
		int ret = RTDBCLI_EC_ERROR;

		WriteLock();
		ret = rtdbcli.unregister_message_notifier(m_handle);
		if (ret >= 0) {
			this.message_notifier = null;
			this.message_userdata = null;
		}
		WriteUnLock();

		return ret;
	}

	// register cmd notifier with rtdb server
	//
	// cmd notifer can implemention CommandIO channel within system
	// at first all cmds are dispatched to dest by
	// RtdbProxy::SendCommand()
	public int RegisterCmdNotifier(IRtdbCommandNotifier notifier, Object user) {
		int ret = RTDBCLI_EC_ERROR;

		WriteLock();
		ret = rtdbcli.register_command_notifier(m_handle, this);
		if (ret >= 0) {
			this.command_notifier = notifier;
			this.command_userdata = user;
		}
		WriteUnLock();

		return ret;
	}

	// unregister cmd sub on rtdb server
	public int RemoveCmdNotifier() {
		int ret = RTDBCLI_EC_ERROR;

		WriteLock();
		ret = rtdbcli.unregister_command_notifier(m_handle);
		if (ret >= 0) {
			this.command_notifier = null;
			this.command_userdata = null;
		}
		WriteUnLock();

		return ret;
	}

	// register cmdresult notifier with data src
	//
	// cmdresult notifications are sent by RtdbProxy::SendCmdResult()
	public int RegisterCmdResultNotifier(IRtdbCommandResultNotifier notifier,
			Object user) {
		int ret = RTDBCLI_EC_ERROR;

		WriteLock();
		ret = rtdbcli.register_command_result_notifier(m_handle, this);
		if (ret >= 0) {
			this.command_result_notifier = notifier;
			this.command_result_userdata = user;
		}
		WriteUnLock();

		return ret;
	}

	// unregister cmdresult sub with data src
	public int RemoveCmdResultNotifier() {
		int ret = RTDBCLI_EC_ERROR;

		WriteLock();
		ret = rtdbcli.unregister_command_result_notifier(m_handle);
		if (ret >= 0) {
			this.command_result_notifier = null;
			this.command_result_userdata = null;
		}
		WriteUnLock();

		return ret;
	}

	// get all attrs on one node
	public int GetNodeALLKeys(String node_path, List<String> strKeys) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		try {
			RtdbVariant rvret = new RtdbVariant();

			h = GetProxyHandle();
			// The native result arrives through rvret, not the return value. Keys are appended to
			// strKeys without clearing it first, and success returns 0 rather than the native
			// code.
			List<String> listSrc = rtdbcli.get_attrkeys(h, node_path, rvret);
			if (rvret.toInt() >= 0) {
				for (String str : listSrc) {
					strKeys.add(str);
				}
				ret = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = RTDBCLI_EC_ERROR;
		}

		return ret;
	}

	// get one node type
	public int GetNodeType(String node_path, RtdbVariant rvtype) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		h = GetProxyHandle();
		ret = rtdbcli.get_nodetype(h, node_path, rvtype);

		return ret;
	}

	// get all children on one node
	public int GetNodeALLChildren(String node_path, List<String> strChildren) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		try {
			RtdbVariant rvret = new RtdbVariant();

			h = GetProxyHandle();
			// As in GetNodeALLKeys: children are appended and success returns 0.
			List<String> listSrc = rtdbcli.get_children(h, node_path, rvret);
			if (rvret.toInt() >= 0) {
				for (String str : listSrc) {
					strChildren.add(str);
				}
				ret = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = RTDBCLI_EC_ERROR;
		}

		return ret;
	}

	// get one node attr(array etc.) only default attr value
	public int GetNodeUniqAttr(String node_path, RtdbVariant rv) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		h = GetProxyHandle();
		ret = rtdbcli.get_attribute(h, node_path, rv);

		return ret;
	}

	// get several node attrs(array etc.) from rtdb onetime
	public int GetNodeMultiAttrs(String node_path, List<String> strKeys,
			List<RtdbVariant> listValues) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		h = GetProxyHandle();
		ret = rtdbcli.get_attributes(h, node_path, strKeys, listValues);

		return ret;
	}

	// get multi node multi attrs(array etc.) from rtdb onetime
	public int GetMultiNodeMultiAttrs(List<String> nodePaths,
			List<String> strKeys, List<RtdbVariant> listValues) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		h = GetProxyHandle();
		ret = rtdbcli.mget_attributes(h, nodePaths, strKeys, listValues);

		return ret;
	}

	// set node attr(attr prev. value will be change)
	public int SetAttrValue(String node_path, String strVal) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		h = GetProxyHandle();
		ret = rtdbcli.set_attribute(h, node_path, strVal);

		return ret;
	}

	// set node bit for fes ctrl etc.
	public int SetNodeBitVal(String node_path, int nbit, int nval) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		h = GetProxyHandle();
		ret = rtdbcli.bitset_status(h, node_path, nbit, nval);

		return ret;
	}

	// get scan type svtc structure
	public int GetNodeSVTC(String node_path, RtdbVariant rvSVTC) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		h = GetProxyHandle();
		ret = rtdbcli.get_svtc(h, node_path, rvSVTC);
		return ret;
	}

	// set scan type svtc structure
	public int SetNodeSVTC(String node_path, RtdbVariant rvSVTC) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		h = GetProxyHandle();
		ret = rtdbcli.set_svtc(h, node_path, rvSVTC);
		return ret;
	}

	// get rows records from table
	// formatstr是标准的sql语法对应的where的条件字符串
	// rows int类型的变量，输入的时候表示期望返回的行数，输出的时候表示实际返回的行数
	// offset int类型的变量，输入的时候表示是偏移量,sql语法对应的limit变量
	public int GetTblRecord(int domain, String tbl_name, String formatstr,
			List<String> strFldsNames, List<RtdbVariant> listFldsValues,
			RtdbVariant rows, RtdbVariant count, int offset) {
		// Reads in passes until the requested rows are collected, or all rows when rows is 0 or
		// negative. listFldsValues is a flat list of rows × fields values. Example: rows 0, offset
		// 0, 250 matching rows, 100 returned per call: passes get 100, 100, 50, and rows and count
		// both end as 250.
		int hRet = RTDBCLI_EC_ERROR;
		int hProxy = RTDBCLI_HANDLE_UNDEF;
		// Remembered so a field list that came in empty can be emptied again on failure.
		int fld_names_size = 0;
		RtdbVariant rvRows = new RtdbVariant();
		RtdbVariant rvCount = new RtdbVariant();
		int nrows = 0;
		int nsumrows = 0;
		int noffset = 0;
		LinkedList<RtdbVariant> listRecord = new LinkedList<RtdbVariant>();

		if (null != strFldsNames) {
			fld_names_size = strFldsNames.size();
		} else {// no field list: all fields, as with an empty one
			strFldsNames = new LinkedList<String>();
		}

		if (null != rows) {
			nrows = rows.toInt();
			if (nrows < 0) {// 如果输入期望读的数据为负，都设置为读取多有的
				nrows = 0;
				rows.setValue(0);
			}

			rvRows.setValue(nrows);
		} else {
			rvRows.setValue(0);
		}

		noffset = offset;

		// count is output only; whatever the caller put in it is ignored.
		rvCount.setValue(0);

		hProxy = GetProxyHandle();

		while (true) {
			listRecord.clear();

			hRet = rtdbcli.query_records(hProxy, domain, tbl_name, formatstr,
					strFldsNames, noffset, rvRows, rvCount, listRecord);
			// A pass counts only if it returned exactly rows × fields values. Any other size ends
			// the loop as a failure.
			if ((RTDBCLI_EC_OK == hRet)
					&& (rvRows.toInt() * strFldsNames.size() == listRecord
							.size())) {
				listFldsValues.addAll(listRecord);
				// With no row limit, the first pass fixes the target at the server's total count.
				if (0 == nrows) {
					nrows = rvCount.toInt();
				}

				nsumrows += rvRows.toInt();
				noffset += rvRows.toInt();

				// Ask only for what is still missing: with a target of 250 and 200 rows read, this
				// asks for 50.
				rvRows.setValue(nrows - nsumrows);
				// 循环查询的退出的条件比较多
				// 1.没有指定期望查询的行数
				// 2.期望的查询的行数已经达到总的行数
				// 3.已经读取的行数大于期望需要的行数。
				if ((0 == nrows) || (noffset >= rvCount.toInt())
						|| (nsumrows >= nrows)) {
					break;
				} else {
					continue;
				}
			} else {
				if (RTDBCLI_EC_OK == hRet) {
					hRet = RTDBCLI_EC_ERROR;
				}
				break;
			}
		}

		if (RTDBCLI_EC_OK == hRet) {
			if (null != rows) {
				rows.setValue(nsumrows);
			}
			count.setValue(rvCount.toInt());
		} else {
			// On failure listFldsValues is cleared completely, so values it held before the call
			// and rows from earlier successful passes are both lost.
			if (null != rows) {
				rows.clear();
			}
			count.clear();
			listFldsValues.clear();
			listRecord.clear();

			// A field list given non-empty is left as it is; one given empty is emptied again.
			if (0 == fld_names_size) {
				strFldsNames.clear();
			}

		}

		return hRet;
	}

	// insert rows records into table
	// strFldsNames and listFldsValues should be same size
	public int InsertTblRecord(int domain, String tbl_name, String formatstr,
			List<String> strFldsNames, List<RtdbVariant> listFldsValues) {
		int hRet = RTDBCLI_EC_ERROR;
		int hProxy = RTDBCLI_HANDLE_UNDEF;
		int fld_names_size = 0;

		try {
			fld_names_size = strFldsNames.size();
			// Empty or mismatched lists return -1 without any native call.
			if ((fld_names_size <= 0)
					|| (fld_names_size != listFldsValues.size())) {
				return hRet;
			}

			// Each value is keyed with the field name at the same index. This modifies the
			// caller's RtdbVariant objects.
			for (int index = 0; index < fld_names_size; index++) {
				String fld_name = strFldsNames.get(index);
				RtdbVariant fld_value = listFldsValues.get(index);

				fld_value.setKey(fld_name);
			}

			hProxy = GetProxyHandle();

			hRet = rtdbcli.insert_record(hProxy, domain, tbl_name, formatstr,
					listFldsValues);
		} catch (Exception e) {
			e.printStackTrace();
			hRet = RTDBCLI_EC_ERROR;
		}

		return hRet;
	}

	// delete rows records from table
	public int DelTblRecord(int domain, String tbl_name, String formatstr) {
		int hRet = RTDBCLI_EC_ERROR;
		int hProxy = RTDBCLI_HANDLE_UNDEF;

		hProxy = GetProxyHandle();
		hRet = rtdbcli.delete_records(hProxy, domain, tbl_name, formatstr);

		return hRet;
	}

	// update rows records in table
	// strFldsNames and listFldsValues should be same size
	public int UpdateTblRecord(int domain, String tbl_name, String formatstr,
			List<String> strFldsNames, List<RtdbVariant> listFldsValues) {
		int hRet = RTDBCLI_EC_ERROR;
		int hProxy = RTDBCLI_HANDLE_UNDEF;
		int size = 0;

		try {
			size = listFldsValues.size();
			// size is never negative, so empty lists pass and reach update_records. Only a size
			// mismatch returns -1.
			if (size < 0) {
				return hRet;
			}

			if (size != strFldsNames.size()) {
				return hRet;
			}

			for (int i = 0; i < size; i++) {
				RtdbVariant rv = listFldsValues.get(i);
				String strKey = strFldsNames.get(i);
				rv.setKey(strKey);

			}

			hProxy = GetProxyHandle();
			hRet = rtdbcli.update_records(hProxy, domain, tbl_name, formatstr,
					listFldsValues);
		} catch (Exception e) {
			e.printStackTrace();
			hRet = RTDBCLI_EC_ERROR;
		}

		return hRet;
	}

	// insert rows records into table through proxy
	//
	// tag names and tag values should be same size
	// fld names and fld values should be same size
	public int InsertProxyRecord(int domain, String tbl_name, String formatstr,
			List<String> tagFldsNames, List<RtdbVariant> tagFldsValues,
			List<String> fldFldsNames, List<RtdbVariant> fldFldsValues) {
		int hRet = RTDBCLI_EC_ERROR;
		int hProxy = RTDBCLI_HANDLE_UNDEF;
		int size_fld = 0, size_fld_vals = 0;
		int num;
		int index;

		try {
			size_fld = tagFldsNames.size();
			size_fld_vals = fldFldsNames.size();
			// Both name/value pairs must be non-empty and of equal length, checked before any key
			// is set.
			if ((size_fld <= 0) || (size_fld != tagFldsValues.size())) {
				return hRet;
			}
			if ((size_fld_vals <= 0) || (size_fld_vals != fldFldsValues.size())) {
				return hRet;
			}

			num = tagFldsValues.size();
			for (index = 0; index < num; index++) {
				RtdbVariant rv = tagFldsValues.get(index);
				String strKey = tagFldsNames.get(index);
				rv.setKey(strKey);
			}

			num = fldFldsValues.size();
			for (index = 0; index < num; index++) {
				RtdbVariant rv = fldFldsValues.get(index);
				String strKey = fldFldsNames.get(index);
				rv.setKey(strKey);
			}

			hProxy = GetProxyHandle();
			hRet = rtdbcli.proxy_insert_record(hProxy, domain, tbl_name,
					formatstr, tagFldsValues, fldFldsValues);
		} catch (Exception e) {
			e.printStackTrace();
			hRet = RTDBCLI_EC_ERROR;
		}

		return hRet;
	}

	// send msg to server with dest
	//
	// type is msgtype
	// destination maybe the service name
	// bytes is msg data
	public int SendMsg(int domain, int type, String destination,
			byte[] bytes, int len) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		h = GetProxyHandle();
		ret = rtdbcli.send_message(h, domain, type, destination,
				bytes, len);
		return ret;
	}

	public int GenCmdId(RtdbVariant cmdid) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		h = GetProxyHandle();
		ret = rtdbcli.generate_command_id(h, cmdid);
		return ret;
	}

	// send command data to dest
	public int SendCommand(int domain, int type, String dest, String id, String command) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		h = GetProxyHandle();
		ret = rtdbcli.send_command(h, domain, type, dest, id, command);
		return ret;
	}

	//
	// send result of a command back to dest
	public int SendCmdResult(int domain, int type, String dest, String id,
			int result, String cmd_result) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF;

		h = GetProxyHandle();
		ret = rtdbcli.send_command_result(h, domain, type, dest, id, result,
				cmd_result);
		return ret;
	}

	// create subcriber handle with unqiue subname
	// each subname owns nodes & attrs & others subscribed info
	// multi subs can exist in one rtdbproxy concurrent deal with notifier
	public int CreateSubscribe(String subname) {
		int ret = RTDBCLI_EC_ERROR;
		int h = RTDBCLI_HANDLE_UNDEF, subh = -1;

		try {
			h = GetProxyHandle();
			// No native client yet (UNDEF is -1), so nothing is created.
			if (h < 0) {
				return ret;
			}

			RtdbVariant rvSubHandle = new RtdbVariant();
			ret = rtdbcli.create_subscriber(h, subname, rvSubHandle);
			if (ret < 0) {
				return ret;
			}
			subh = rvSubHandle.toInt();
			if (subh < 0) {
				return ret;
			}

			// A name already mapped fails here. The new native subscriber is then freed, so only
			// the first mapping's handle stays live.
			ret = SetProxySubHandle(subname, subh);
			if (ret < 0) {
				rtdbcli.free_subscriber(h, subh);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = RTDBCLI_EC_ERROR;
		}

		return ret;
	}

	// destory subcriber with unqiue subname
	public void DestorySubscribe(String subname) {
		int h = RTDBCLI_HANDLE_UNDEF, subh = -1;

		try {
			h = GetProxyHandle();
			if (h < 0) {
				return;
			}

			// The mapping is removed before the native free. An unknown name leaves everything
			// untouched, and so does an undefined proxy handle, which returns before the removal.
			subh = DeleteProxySubHandle(subname);
			if (subh < 0) {
				return;
			}

			rtdbcli.free_subscriber(h, subh);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	// set callbacks from Handles for subscriber created
	// be used for notify all RtdbProxy event to user
	public int SetSubNotifiers(String subname, IRtdbNodeNotifier node_notifier,
			Object user_node, IRtdbTableNotifier table_notifier, Object user_tbl) {
		int ret = RTDBCLI_EC_ERROR;
		int subh = -1;

		subh = GetProxySubHandle(subname);
		if (subh < 0) {
			return ret;
		}

		// Handlers are proxy-wide and written before the native call, so they are in place as soon
		// as it is accepted. Setting them for one subname replaces them for every subscription.
		WriteLock();
		this.node_notifier = node_notifier;
		this.node_userdata = user_node;
		this.table_notifier = table_notifier;
		this.table_userdata = user_tbl;
		WriteUnLock();

		ret = rtdbcli.set_subscriber_notifiers(GetProxyHandle(), this);
		// On failure they become null; the earlier handlers are not restored.
		if (ret < 0) {
			WriteLock();
			this.node_notifier = null;
			this.node_userdata = null;
			this.table_notifier = null;
			this.table_userdata = null;
			WriteUnLock();
		}

		return ret;
	}

	// subscribe one node with attr names
	public int SubscribeNode(String subname, int nucpos, String path,
			List<String> attrs) {
		int ret = RTDBCLI_EC_ERROR;
		int subh = -1;

		// This and the other subscribe/unsubscribe calls return -1 without a native call when
		// subname was not created by CreateSubscribe.
		subh = GetProxySubHandle(subname);
		if (subh < 0) {
			return ret;
		}

		ret = rtdbcli.subscribe_node(GetProxyHandle(), subh, path, attrs);
		return ret;
	}

	// unsubscribe one node
	public int UnSubscribeNode(String subname, int nucpos, String path) {
		int ret = RTDBCLI_EC_ERROR;
		int subh = -1;

		subh = GetProxySubHandle(subname);
		if (subh < 0) {
			return ret;
		}

		ret = rtdbcli.unsubscribe_node(GetProxyHandle(), subh, path);
		return ret;
	}

	// subscribe two or more node with attr names
	public int SubscribeNodes(String subname, int nucpos, List<String> paths,
			List<String> attrs) {
		int ret = RTDBCLI_EC_ERROR;
		int subh = -1;

		subh = GetProxySubHandle(subname);
		if (subh < 0) {
			return ret;
		}

		ret = rtdbcli.subscribe_nodes(GetProxyHandle(), subh, paths, attrs);
		return ret;
	}

	// unsubscribe two or more node
	public int UnSubscribeNodes(String subname, int nucpos, List<String> paths) {
		int ret = RTDBCLI_EC_ERROR;
		int subh = -1;

		subh = GetProxySubHandle(subname);
		if (subh < 0) {
			return ret;
		}

		ret = rtdbcli.unsubscribe_nodes(GetProxyHandle(), subh, paths);
		return ret;
	}

	// subscribe table change
	public int SubscribeTable(String subname, int ntpos, String table) {
		int ret = RTDBCLI_EC_ERROR;
		int subh = -1;

		subh = GetProxySubHandle(subname);
		if (subh < 0) {
			return ret;
		}

		ret = rtdbcli.subscribe_table(GetProxyHandle(), subh, table);
		return ret;
	}

	// unsubscribe table change
	public int UnSubscribeTable(String subname, int ntpos, String table) {
		int ret = RTDBCLI_EC_ERROR;
		int subh = -1;

		subh = GetProxySubHandle(subname);
		if (subh < 0) {
			return ret;
		}

		ret = rtdbcli.unsubscribe_table(GetProxyHandle(), subh, table);
		return ret;
	}

	// subscribe multi table change
	public int SubscribeTables(String subname, int ntpos, List<String> tables) {
		int ret = RTDBCLI_EC_ERROR;
		int subh = -1;

		subh = GetProxySubHandle(subname);
		if (subh < 0) {
			return ret;
		}

		ret = rtdbcli.subscribe_tables(GetProxyHandle(), subh, tables);
		return ret;
	}

	// unsubscribe multi table change
	public int UnSubscribeTables(String subname, int ntpos, List<String> tables) {
		int ret = RTDBCLI_EC_ERROR;
		int subh = -1;

		subh = GetProxySubHandle(subname);
		if (subh < 0) {
			return ret;
		}

		ret = rtdbcli.unsubscribe_tables(GetProxyHandle(), subh, tables);
		return ret;
	}

	// r/w lock for multi thread in java
	public int ReadLock() {
		// Each lock must be paired with the matching unlock on the same thread. These methods
		// always return 0.
		m_lock.readLock().lock();
		return 0;
	}

	public int ReadUnLock() {
		m_lock.readLock().unlock();
		return 0;
	}

	public int WriteLock() {
		m_lock.writeLock().lock();
		return 0;
	}

	public int WriteUnLock() {
		m_lock.writeLock().unlock();
		return 0;
	}

	int GetProxyHandle() {
		int h = RTDBCLI_HANDLE_UNDEF;

		// Read under the lock so a handle set by SetProxyTypeAndHandle or cleared by
		// DeleteRtdbProxy on another thread is seen here.
		ReadLock();
		h = m_handle;
		ReadUnLock();

		return h;
	}

	int SetProxyTypeAndHandle(int type, int handle) {
		WriteLock();
		m_type = type;
		m_handle = handle;
		WriteUnLock();

		return 0;
	}

	/**
	 * Adds the name only if absent: returns 0 on insert, or -1 for a duplicate and keeps the old
	 * handle.
	 */
	int SetProxySubHandle(String subname, int subhandle) {
		int ret = RTDBCLI_EC_ERROR;
		Integer IntHandle = null;

		WriteLock();

		try {
			IntHandle = m_MapStr2Int.get(subname);
			if (IntHandle == null) {
				m_MapStr2Int.put(subname, subhandle);
				ret = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		WriteUnLock();

		return ret;
	}

	/**
	 * Returns the removed handle, or -1 if the name was not mapped.
	 */
	int DeleteProxySubHandle(String subname) {
		int subhandle = -1;
		Integer IntHandle = null;

		WriteLock();

		try {
			IntHandle = m_MapStr2Int.remove(subname);
			if (IntHandle != null) {
				subhandle = IntHandle;
			}
		} catch (Exception e) {
			e.printStackTrace();
			subhandle = -1;
		}

		WriteUnLock();

		return subhandle;
	}

	int GetProxySubHandle(String subname) {
		int subhandle = -1;
		Integer IntHandle = null;

		ReadLock();
		try {
			IntHandle = m_MapStr2Int.get(subname);
			if (IntHandle != null) {
				subhandle = IntHandle;
			}
		} catch (Exception e) {
			e.printStackTrace();
			subhandle = -1;
		}

		ReadUnLock();

		return subhandle;
	}

	public RtdbProxy() {
		try {
			m_handle = RTDBCLI_HANDLE_UNDEF;
			m_type = RTDBCLI_TYPE_UNDEF;

			m_MapStr2Int = new HashMap<String, Integer>();
			m_lock = new ReentrantReadWriteLock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies nothing from the argument. The result is a fresh proxy with no handle, an empty map
	 * and its own lock.
	 */
	public RtdbProxy(RtdbProxy rtdbproxy) {
		try {
			m_handle = RTDBCLI_HANDLE_UNDEF;
			m_type = RTDBCLI_TYPE_UNDEF;

			m_MapStr2Int = new HashMap<String, Integer>();
			m_lock = new ReentrantReadWriteLock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
