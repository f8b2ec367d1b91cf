package com.galmevio.shifu.data.net.api.pandaAPI.interfaces

/** The delivery partner's data in the database; nothing reads it yet. */
interface IFirebasePanda
