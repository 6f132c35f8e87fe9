/*
 * Keeps one lazily built Gson with HTML escaping off, so characters such as < and = are written
 * literally. Reified helpers build a TypeToken from the type argument, so generic targets like
 * List<Item> keep their element type when parsing strings, Readers or JsonReaders.
 */
@file:JvmName("GsonExKt")

package com.game.common.extension

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import java.io.Reader

val gson: Gson by lazy { GsonBuilder().disableHtmlEscaping().create() }

/**
 * The property gson already yields a Java getter named getGson, so this function is exposed to
 * Java as sharedGson to avoid the clash.
 */
@JvmName("sharedGson")
fun getGson() = gson

/**
 * A null receiver makes Gson return null rather than throw.
 */
inline fun <reified T> String?.fromJson() = getGson().fromJson<T>(this, object : TypeToken<T>() {}.type)

inline fun <reified T> Gson.fromJson(json : String?) = fromJson<T>(json, object : TypeToken<T>() {}.type)

inline fun <reified T> Reader.fromJson() = getGson().fromJson<T>(this, object : TypeToken<T>() {}.type)

inline fun <reified T> Gson.fromJson(json : Reader) = fromJson<T>(json, object : TypeToken<T>() {}.type)

inline fun <reified T> JsonReader.fromJson() = getGson().fromJson<T>(this, object : TypeToken<T>() {}.type)

inline fun <reified T> Gson.fromJson(json : JsonReader) = fromJson<T>(json, object : TypeToken<T>() {}.type)

fun Any?.toJson() = getGson().toJson(this)
