/*
 * Stand-in for the native RTDB client library librtdb_api_jni, for tests and the example only.
 * Each native of jni.api.rtdbcli that the library calls forwards to the static method of the same
 * name and signature on the stand-in RTDB server, rtdbstub.RtdbServer, and returns its result.
 */
#include <jni.h>

#define S "Ljava/lang/String;"
#define L "Ljava/util/List;"
#define O "Ljava/lang/Object;"
#define V "Lcom/torritia/iscs/rtdb/api/RtdbVariant;"

#define UNPACK(...) __VA_ARGS__

/* f<i> forwards natives[i] to the server method ids[i] */
#define FWD(i, ret, call, params, args) \
    static ret f##i(JNIEnv *env, jclass cls UNPACK params) \
    { \
        return (*env)->CallStatic##call##Method(env, server, ids[i] UNPACK args); \
    }

static jclass server;
static jmethodID ids[44];

FWD(0, jint, Int, (), ())
FWD(1, jint, Int, (), ())
FWD(2, jint, Int, (, jint a, jobject b), (, a, b))
FWD(4, jint, Int, (, jint a, jobject b), (, a, b))
FWD(5, jint, Int, (, jint a, jobject b), (, a, b))
FWD(6, jint, Int, (, jint a, jobject b), (, a, b))
FWD(7, jint, Int, (, jint a), (, a))
FWD(8, jint, Int, (, jint a, jobject b, jobject c), (, a, b, c))
FWD(9, jint, Int, (, jint a, jobject b, jobject c, jobject d), (, a, b, c, d))
FWD(10, jint, Int, (, jint a, jobject b, jobject c, jobject d), (, a, b, c, d))
FWD(11, jint, Int, (, jint a, jobject b, jobject c), (, a, b, c))
FWD(12, jobject, Object, (, jint a, jobject b, jobject c), (, a, b, c))
FWD(13, jobject, Object, (, jint a, jobject b, jobject c), (, a, b, c))
FWD(14, jint, Int, (, jint a, jobject b, jobject c), (, a, b, c))
FWD(15, jint, Int, (, jint a, jobject b, jint c, jint d), (, a, b, c, d))
FWD(16, jint, Int, (, jint a, jobject b, jobject c), (, a, b, c))
FWD(17, jint, Int, (, jint a, jobject b, jobject c), (, a, b, c))
FWD(18, jint, Int, (, jint a, jint b, jobject c, jobject d, jobject e, jint f, jobject g, jobject h,
                     jobject i), (, a, b, c, d, e, f, g, h, i))
FWD(19, jint, Int, (, jint a, jint b, jobject c, jobject d, jobject e), (, a, b, c, d, e))
FWD(20, jint, Int, (, jint a, jint b, jobject c, jobject d, jobject e), (, a, b, c, d, e))
FWD(21, jint, Int, (, jint a, jint b, jobject c, jobject d), (, a, b, c, d))
FWD(22, jint, Int, (, jint a, jint b, jobject c, jobject d, jobject e, jobject f), (, a, b, c, d, e, f))
FWD(23, jint, Int, (, jint a, jobject b), (, a, b))
FWD(24, jint, Int, (, jint a), (, a))
FWD(25, jint, Int, (, jint a, jint b, jint c, jobject d, jobject e, jint f), (, a, b, c, d, e, f))
FWD(26, jint, Int, (, jint a, jobject b), (, a, b))
FWD(27, jint, Int, (, jint a), (, a))
FWD(28, jint, Int, (, jint a, jobject b), (, a, b))
FWD(29, jint, Int, (, jint a, jint b, jint c, jobject d, jobject e, jobject f), (, a, b, c, d, e, f))
FWD(30, jint, Int, (, jint a, jobject b), (, a, b))
FWD(31, jint, Int, (, jint a), (, a))
FWD(32, jint, Int, (, jint a, jint b, jint c, jobject d, jobject e, jint f, jobject g),
    (, a, b, c, d, e, f, g))
FWD(33, jint, Int, (, jint a, jobject b, jobject c), (, a, b, c))
FWD(35, jint, Int, (, jint a, jobject b), (, a, b))
FWD(36, jint, Int, (, jint a, jint b, jobject c), (, a, b, c))
FWD(37, jint, Int, (, jint a, jint b, jobject c), (, a, b, c))
FWD(38, jint, Int, (, jint a, jint b, jobject c), (, a, b, c))
FWD(39, jint, Int, (, jint a, jint b, jobject c), (, a, b, c))
FWD(40, jint, Int, (, jint a, jint b, jobject c, jobject d), (, a, b, c, d))
FWD(41, jint, Int, (, jint a, jint b, jobject c, jobject d), (, a, b, c, d))
FWD(42, jint, Int, (, jint a, jint b, jobject c), (, a, b, c))
FWD(43, jint, Int, (, jint a, jint b, jobject c), (, a, b, c))

/* the two that return nothing */
static void f3(JNIEnv *env, jclass cls, jint a)
{
    (*env)->CallStaticVoidMethod(env, server, ids[3], a);
}

static void f34(JNIEnv *env, jclass cls, jint a, jint b)
{
    (*env)->CallStaticVoidMethod(env, server, ids[34], a, b);
}

static JNINativeMethod natives[] =
{
    { "init", "()I", f0 },
    { "uninit", "()I", f1 },
    { "create_client", "(I" O ")I", f2 },
    { "free_client", "(I)V", f3 },
    { "register_service", "(I" S ")I", f4 },
    { "unregister_service", "(I" S ")I", f5 },
    { "register_exception_notifier", "(I" O ")I", f6 },
    { "unregister_exception_notifier", "(I)I", f7 },
    { "get_attribute", "(I" S V ")I", f8 },
    { "get_attributes", "(I" S L L ")I", f9 },
    { "mget_attributes", "(I" L L L ")I", f10 },
    { "get_nodetype", "(I" S V ")I", f11 },
    { "get_attrkeys", "(I" S V ")" L, f12 },
    { "get_children", "(I" S V ")" L, f13 },
    { "set_attribute", "(I" S S ")I", f14 },
    { "bitset_status", "(I" S "II)I", f15 },
    { "get_svtc", "(I" S V ")I", f16 },
    { "set_svtc", "(I" S V ")I", f17 },
    { "query_records", "(II" S S L "I" V V L ")I", f18 },
    { "insert_record", "(II" S S L ")I", f19 },
    { "update_records", "(II" S S L ")I", f20 },
    { "delete_records", "(II" S S ")I", f21 },
    { "proxy_insert_record", "(II" S S L L ")I", f22 },
    { "register_message_notifier", "(I" O ")I", f23 },
    { "unregister_message_notifier", "(I)I", f24 },
    { "send_message", "(III" S "[BI)I", f25 },
    { "register_command_notifier", "(I" O ")I", f26 },
    { "unregister_command_notifier", "(I)I", f27 },
    { "generate_command_id", "(I" V ")I", f28 },
    { "send_command", "(III" S S S ")I", f29 },
    { "register_command_result_notifier", "(I" O ")I", f30 },
    { "unregister_command_result_notifier", "(I)I", f31 },
    { "send_command_result", "(III" S S "I" S ")I", f32 },
    { "create_subscriber", "(I" S V ")I", f33 },
    { "free_subscriber", "(II)V", f34 },
    { "set_subscriber_notifiers", "(I" O ")I", f35 },
    { "subscribe_table", "(II" S ")I", f36 },
    { "subscribe_tables", "(II" L ")I", f37 },
    { "unsubscribe_table", "(II" S ")I", f38 },
    { "unsubscribe_tables", "(II" L ")I", f39 },
    { "subscribe_node", "(II" S L ")I", f40 },
    { "subscribe_nodes", "(II" L L ")I", f41 },
    { "unsubscribe_node", "(II" S ")I", f42 },
    { "unsubscribe_nodes", "(II" L ")I", f43 },
};

#define COUNT ((jint)(sizeof(natives) / sizeof(natives[0])))

/* Finds the server's methods and registers the forwarders on jni.api.rtdbcli. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    jclass cli;
    jint i;

    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_8) != JNI_OK)
    {
        return JNI_ERR;
    }
    cli = (*env)->FindClass(env, "jni/api/rtdbcli");
    server = (*env)->FindClass(env, "rtdbstub/RtdbServer");
    if (cli == NULL || server == NULL)
    {
        return JNI_ERR;
    }
    server = (jclass)(*env)->NewGlobalRef(env, server);
    for (i = 0; i < COUNT; i++)
    {
        ids[i] = (*env)->GetStaticMethodID(env, server, natives[i].name, natives[i].signature);
        if (ids[i] == NULL)
        {
            return JNI_ERR;
        }
    }
    return (*env)->RegisterNatives(env, cli, natives, COUNT) == 0 ? JNI_VERSION_1_8 : JNI_ERR;
}
