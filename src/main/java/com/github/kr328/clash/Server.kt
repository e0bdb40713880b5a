/*
 * Holds one proxy node's details for the server list and for the selection saved when a row is
 * tapped.
 */
package com.github.kr328.clash

/**
 * Twenty values are taken, but only the ten below become properties; the rest are accepted and
 * discarded.
 */
class Server(node_id : String, node_name : String, ip : String, e_port : String, x_port: String, c_salt_algo: String, ssr_network_send_overhead: String,socks_port: String,websocket: String,websocket_tls : String,websocket_path: String,remote_path:String,protocol_param: String, method: String, cipher: String, remark: String, protocol: String, password: String, obfs_param: String, obfs: String)
{
    val node_id : String = node_id;
    val node_name : String = node_name;
    val ip : String = ip;
    val socks_port : String = socks_port;
    val protocol_param : String = protocol_param;
    val cipher : String = cipher;
    val remark : String = remark;
    val protocol : String = protocol;
    val password : String = password;
    val obfs : String = obfs;
}
