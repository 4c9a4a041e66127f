-- The example app: it requires each of the six plugins and calls its functions as an app would.
-- Every listener prints what it receives. Run it with: mvn -q test -Dtest=Start

local function listener(plugin)
  return function(event)
    if type(event) == "table" then
      local fields = {}
      for key, value in pairs(event) do
        fields[#fields + 1] = key .. "=" .. tostring(value)
      end
      table.sort(fields)
      event = "{" .. table.concat(fields, " ") .. "}"
    end
    print(plugin .. " listener got " .. event)
  end
end

-- Analytics: each hit is queued, and dispatch() logs the queue (tag GAV2).
local ga = require "plugin.google"
ga.init("UA-0000-1", 20, true, false)
ga.sendView("menu")
ga.sendEvent("menu", "tap", "play", 1)
ga.sendSocial("twitter", "tweet", "level 1")
ga.sendTiming("load", 850, "level", "first")
ga.sendTransaction{ transactionID = "T-1", SKU = "coins_100", name = "100 coins",
                    category = "coins", price = 1.99, tax = 0.2 }
ga.dispatch()

local applovin = require "plugin.applovin"
print("applovin.init()", applovin.init())
print("applovin.showInterstitial()", applovin.showInterstitial())

-- AdColony: a plain video, then a V4VC video, then a zone that was not configured.
local adcolony = require "plugin.adcolony"
local adcolonyEvent = listener("adcolony")
local nextShow = { function() adcolony.show("vz1") end,
                   function() adcolony.show("vz2", false) end,
                   function() adcolony.show("unknown") end }
print("adcolony.isVideoReady('vz1') before init", adcolony.isVideoReady("vz1"))
adcolony.init("app-id", { "vz1", "vz2" }, function(event)
  adcolonyEvent(event)
  if event.status == "adColonyInitializationSuccessful" then
    print("adcolony.isVideoReady('vz1')", adcolony.isVideoReady("vz1"))
    -- The tracker is set up by now, so a view with a custom dimension can be sent.
    ga.sendView("store", { index = 1, value = "rewarded" })
    ga.dispatch()
  end
  if event.status == "adColonyInitializationSuccessful" or event.status == "adColonyTakeoverEndedForZone" then
    local show = table.remove(nextShow, 1)
    if show then show() end
  end
end)

local vungle = require "plugin.vungle"
local vungleEvent = listener("vungle")
print("vungle.show() before init", vungle.show(true, false))
print("vungle.init()", vungle.init("vungle-app", false, function(event)
  vungleEvent(event)
  if event == "didInitializeVungle" then
    print("vungle.isVideoAvailable()", vungle.isVideoAvailable())
    print("vungle.setMuted(true)", vungle.setMuted(true))
    print("vungle.show(true, true)", vungle.show(true, true))
  end
end))

-- OneLouder and PinsightMedia share the adlib SDK, so each one hears the other's ads too.
for _, name in ipairs{ "OneLouder", "PinsightMedia" } do
  local ads = require("plugin." .. name)
  ads.init("Example", "1.0", listener(name))
  ads.enableDiagnostics()
  ads.enableTestMode()
  ads.setEmail("player@example.com")
  ads.setTwitterId("@player")
  ads.setPhoneNo("555-0100")
  ads.showSquareAd()
  ads.showBanner(name .. "-banner")
  ads.showInterstitial("launch")
end
